package com.huawei.atom.decisionflow.keyvalue;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides help methods for {@link DecisionflowKeyValue} where results are saved as maps. To use
 * these methods, the objects saved in {@link DecisionflowKeyValue} must be a {@link Map} which
 * will be converted by {@link JsonUtils} into a Java {@link Map} class instance. The values in the
 * map should be an instance of {@link Number} to make sure it works correctly.
 */
@DecisionflowImportable
public class IntentAnalyzingMapHelper extends ComponentAware {
    private static final String TAG = "IntentKeyValueHelper";
    /**
     * Enabled is 0 and not enabled is 1, which inverts the usual boolean mapping. Callers
     * comparing against 1 will get the opposite result.
     */
    private static final int ENABLE_INT_VALUE = 0;
    private static final int NOT_ENABLE_INT_VALUE = 1;

    private IntentAnalyzingMapHelper() {
    }

    /**
     * Add a key-value pair to the saved {@link Map}. If the given key does not already exist in the
     * saved map, this key-value pair will be inserted. If the given key already exists in the map,
     * its corresponding value will be replaced by the given value.
     *
     * @param topic saved key
     * @param key inserted key
     * @param value inserted value
     */
    @DecisionflowImportable
    public static void addKeyValueToMap(String topic, String key, int value) {
        try {
            // The whole map is read, changed and written back with no locking. Two concurrent adds
            // to the same topic can lose one of the updates.
            Map<String, Number> map = JsonUtils.jsonToBean(
                    ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(topic),
                    Map.class).orElse(new HashMap<>(1));
            map.put(key, value);
            ComponentAware.getComponent(DecisionflowKeyValue.class)
                    .save(topic, JsonUtils.beanToJson(map));
        } catch (ClassCastException e) {
            Logger.error(TAG, "Failed to get map.");
        }
    }

    /**
     * Get the value of given key from the saved map. If the map is empty, or the given key does not
     * exist in the map, the default value will be returned. If the saved value is
     * not an instance of {@link Number}, it also returns the default value.
     *
     * @param topic saved key
     * @param key inner key
     * @param defaultValue default value
     * @return saved value of given key or default value otherwise
     */
    @DecisionflowImportable
    public static Integer getKeyValueFromMap(String topic, String key, int defaultValue) {
        try {
            Map<String, Object> map = JsonUtils.jsonToBean(
                    ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(topic), Map.class)
                    .orElse(new HashMap<>());
            Object value = map.get(key);
            if (value instanceof Number) {
                // Parsed JSON numbers may come back as Double or Long, so intValue truncates. For
                // example, 1.9 gives 1.
                return ((Number) value).intValue();
            }
        } catch (ClassCastException e) {
            Logger.error(TAG, "Failed to get map.");
        }
        return defaultValue;
    }

    /**
     * Check if any key of the saved map has been enabled, i.e. has the value
     * {@value #ENABLE_INT_VALUE}. Values that are not an instance of {@link Number} are ignored.
     *
     * @param topic saved key
     * @return true if any value in the map is enabled
     */
    @DecisionflowImportable
    public static boolean isEnabled(String topic) {
        Map<String, Object> map = JsonUtils.jsonToBean(
                ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(topic), Map.class)
                .orElse(new HashMap<>());
        // An empty or missing map gives false. Only a value that is exactly 0 after truncation
        // counts, so 0.5 also counts as enabled.
        return map.values()
                .stream()
                .filter(value -> value instanceof Number)
                .map(value -> ((Number) value).intValue())
                .anyMatch(value -> value == ENABLE_INT_VALUE);
    }

    /**
     * Get the value of given key from the saved map. If the map is empty or the given key does not
     * exist in the map, the default value is {@value #NOT_ENABLE_INT_VALUE} so that the result will
     * be {@value #NOT_ENABLE_INT_VALUE} in that case. The saved value should be an instance of
     * {@link Number}.
     *
     * @param topic saved key
     * @param key given key
     * @return saved value
     */
    @DecisionflowImportable
    public static Integer getKeyValueFromMap(String topic, String key) {
        // A missing key returns NOT_ENABLE_INT_VALUE, which is 1, so absent entries read as not
        // enabled.
        return getKeyValueFromMap(topic, key, NOT_ENABLE_INT_VALUE);
    }
}
