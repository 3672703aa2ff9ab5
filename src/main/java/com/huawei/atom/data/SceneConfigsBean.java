/*
 * Wraps a scene's configuration map and reads typed values from it. A caller-supplied default is
 * used whenever a key is absent or its value has an unexpected type. Lombok generates the
 * accessors, equals, hashCode, toString and the builder. configs must be set to a non-null map
 * before any getter runs, since each getter calls configs.getOrDefault directly.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * scene configs bean
 *
 **/
@DecisionflowImportable
@Data
@Builder
public class SceneConfigsBean {
    private static final String TAG = "SceneConfigsBean";

    private String sceneId;

    private Map<String, Object> configs;

    /**
     * 获取boolean值
     *
     * @param key key
     * @param defaultValue 取不到的default值
     * @return value
     */
    @DecisionflowImportable
    public boolean getBoolValue(String key, boolean defaultValue) {
        // A key present with a null value yields null, which matches neither branch, so the
        // default is kept; any other type, such as Integer 1, also keeps it.
        Object object = configs.getOrDefault(key, defaultValue);
        boolean result = defaultValue;
        try {
            if (object instanceof Boolean) {
                result = (boolean) object;
            }

            // 值为字符串时按"true"判断
            if (object instanceof String) {
                // The match is case-sensitive: "true" gives true, while "TRUE" or "1" give false,
                // not the default.
                result = "true".equals(object.toString());
            }

            Logger.debug(TAG, "getBoolValue: %b", result);
        } catch (ClassCastException e) {
            Logger.error(TAG, "getBoolValue ClassCastException");
        }
        return result;
    }

    /**
     * 获取integer值
     *
     * @param key  key
     * @param defaultValue 取不到的default值
     * @return value
     */
    @DecisionflowImportable
    public int getIntValue(String key, int defaultValue) {
        // Integer is used as is, while Float and Double are cut toward zero, so 3.9 gives 3 and
        // -2.7 gives -2. Long, String (even "5") and any other type keep the default.
        Object object = configs.getOrDefault(key, defaultValue);

        int result = defaultValue;
        try {
            if (object != null) {
                if (object instanceof Integer) {
                    result = (int) object;
                }

                if (object instanceof Float) {
                    result = ((Float) object).intValue();
                }

                if (object instanceof Double) {
                    result = ((Double) object).intValue();
                }
            }
        } catch (ClassCastException e) {
            Logger.error(TAG, "getIntValue ClassCastException");
        }

        return result;
    }

    /**
     * 获取integer值,取值范围有要求
     *
     * @param key  key
     * @param defaultValue 取不到的default值
     * @param floor 下限最小值
     * @return value
     */
    @DecisionflowImportable
    public int getIntValue(String key, int defaultValue, int floor) {
        int result = getIntValue(key, defaultValue);
        // The floor is exclusive and the default itself is not checked. With floor 5, a stored 10
        // gives 10, while 5 or a missing key gives defaultValue.
        return (result > floor) ? result : defaultValue;
    }

    /**
     * 获取integer值，并对独取值有要求
     *
     * @param key  key
     * @param defaultValue 取不到的default值
     * @param floor 下限最小值
     * @param ceiling 上限最大值
     * @return value
     */
    @DecisionflowImportable
    public int getIntValue(String key, int defaultValue, int floor, int ceiling) {
        int result = getIntValue(key, defaultValue);
        // Both bounds are exclusive: with floor 0 and ceiling 100, 99 is returned, but 0 and 100
        // fall back to defaultValue.
        return (result > floor && result < ceiling) ? result : defaultValue;
    }

    /**
     * 获取string值
     *
     * @param key key
     * @param defaultValue 取不到的default值
     * @return value
     */
    @DecisionflowImportable
    public String getStringValue(String key, String defaultValue) {
        String result;
        try {
            // A present value that is not a String, such as Integer 5, fails the cast and ends in
            // the default below. A present null value is returned as null.
            result = (String) configs.getOrDefault(key, defaultValue);
            Logger.debug(TAG, "getStringValue: %s", result);
        } catch (ClassCastException e) {
            Logger.error(TAG, "getStringValue ClassCastException");
            result = defaultValue;
        }
        return result;
    }

    /**
     * get contentValues
     *
     * @return contentValues
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // These keys are camelCase, unlike the snake_case keys of the other beans here. The map is
        // stored as the JSON text from JsonUtils.beanToJson.
        contentValues.put("sceneId", sceneId);
        contentValues.put("configs", JsonUtils.beanToJson(configs));
        return contentValues;
    }
}
