/*
 * Loads short-memory correlation data for item keys starting with "ConjunctionRawItem_" and turns
 * each returned row into a ShortMemoryImpl. queryShortMemory strips that prefix, builds loader
 * arguments from the text before the first ';' plus the time window, calls the loader with the v2
 * correlation label and parses the JSON reply into a Map. The reply must carry a "columns" list of
 * names and a "data" list of rows, each row a list of string cells aligned with those names.
 * wrapToRawItem maps every column name to a setter, decoding timestamp, service usage, POI and
 * scenes on the way.
 */
package com.huawei.estimator.kernel.data.feature;

import static com.huawei.estimator.kernel.data.EstimatorConstants.BLUETOOTH_CONNECTED_STATE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.BLUETOOTH_ENABLE_STATE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.COLUMN_KEY;
import static com.huawei.estimator.kernel.data.EstimatorConstants.COMMA_FLAG;
import static com.huawei.estimator.kernel.data.EstimatorConstants.CORRELATION_NAME;
import static com.huawei.estimator.kernel.data.EstimatorConstants.CURRENT_POI;
import static com.huawei.estimator.kernel.data.EstimatorConstants.DATA_KEY;
import static com.huawei.estimator.kernel.data.EstimatorConstants.END_TIME;
import static com.huawei.estimator.kernel.data.EstimatorConstants.POWER_CONNECTED_STATE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.SCENE_IDS;
import static com.huawei.estimator.kernel.data.EstimatorConstants.SEMANTIC_PLACE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.SERVICE_USAGE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.SERVICE_USAGE_LENGTH;
import static com.huawei.estimator.kernel.data.EstimatorConstants.SHORT_MEMORY_CONJUNCTION_LABEL_V2;
import static com.huawei.estimator.kernel.data.EstimatorConstants.START_TIME;
import static com.huawei.estimator.kernel.data.EstimatorConstants.TIMESTAMP;
import static com.huawei.estimator.kernel.data.EstimatorConstants.WIFI_CONNECTED_STATE;
import static com.huawei.estimator.kernel.data.EstimatorConstants.WIFI_ENABLE_STATE;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.atom.loader.ShortMemoryLoader;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.estimator.kernel.data.ItemRepository;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Conjunction Intent 数据仓库实现类
 */
public class ShortMemoryItemRepository extends ItemRepository {
    private static final String TAG = "ShortMemoryItemRepository";

    private static final String SEMICOLON_FLAG = ";";

    /**
     * Key prefix claimed by shouldResolve; it is cut off before the rest of the key is parsed.
     */
    private static final String PREFIX = "ConjunctionRawItem_";

    /**
     * Returned for an empty timestamp cell so a missing time stays distinguishable from a parsed
     * one.
     */
    private static final long INVALID_TIME = -1L;

    /**
     * Position of the activity names in the comma-split service-usage record; the package name
     * sits at position 0.
     */
    private static final int ACTIVITIES_IDX = 8;

    /**
     * Expects the prefix-stripped key shaped like "name;feature1,feature2" and passes only the
     * text before the first ';' as the correlation name, e.g. "app_open;a,b" gives
     * {correlation=app_open, startTime, endTime}. On a malformed key an empty map is returned and
     * the loader is still called with it.
     */
    private Map<String, Object> buildArgs(String itemKey, long startTime, long endTime) {
        Map<String, Object> args = new HashMap<>();
        String[] parts = itemKey.split(SEMICOLON_FLAG);
        // A key made only of ';' characters splits to zero parts, because split drops trailing
        // empty strings; an empty key gives one empty part, caught by the next check.
        if (parts.length == 0) {
            Logger.warn(TAG, "features_keys should be like: $correlation;[featureName1,featureName2,...]," +
                " but get: %s", itemKey);
            return args;
        }
        // Rejects keys starting with ';', such as ";a,b", as well as the empty key.
        if (parts[0].length() == 0) {
            Logger.warn(TAG, "$correlation must not be empty");
            return args;
        }
        args.put(CORRELATION_NAME, parts[0]);
        args.put(START_TIME, startTime);
        args.put(END_TIME, endTime);
        return args;
    }

    /**
     * Returns the first "categoryList" entry as a decimal string only when that list has exactly
     * three entries and the first is a primitive, e.g. {"categoryList":[12,3405,99]} gives "12";
     * any other shape, or empty input, gives "".
     */
    private String processCurrentPoiToBrandCategory(String currentPoiString) {
        if (TextUtils.isEmpty(currentPoiString)) {
            Logger.debug(TAG, "poi is empty");
            return "";
        }
        // brand category is the first entry of a three-level "categoryList"
        String resString = JsonUtils.getJsonObject(currentPoiString)
            .map(jsonObject -> jsonObject.get("categoryList"))
            .filter(JsonElement::isJsonArray)
            .map(JsonElement::getAsJsonArray)
            .filter(jsonArray -> jsonArray.size() == 3)
            .map(jsonArray -> jsonArray.get(0))
            .filter(JsonElement::isJsonPrimitive)
            .map(JsonElement::getAsInt)
            .map(String::valueOf)
            .orElse("");
        Logger.debug(TAG, "brandCategory = %s", resString);
        return resString;
    }

    /**
     * Scene ids arrive as JSON array text such as ["s1","s2"]; empty input yields an immutable
     * empty list.
     */
    private List<String> processScenes(String scenesString) {
        if (TextUtils.isEmpty(scenesString)) {
            Logger.debug(TAG, "scenes is empty");
            return Collections.emptyList();
        }
        Logger.debug(TAG, "scenes = %s", scenesString);
        return JsonUtils.fromJsonArray(scenesString, String.class);
    }

    /**
     * process serviceUsage
     *
     * @param usingApp usingApp
     * @param type type
     * @return retrieved service usage content
     */
    private String processServiceUsage(String usingApp, String type) {
        if (TextUtils.isEmpty(usingApp) || TextUtils.isEmpty(type)) {
            Logger.debug(TAG, "usingApp is empty or type is empty");
            return "";
        }
        // The usage cell is a comma-separated record that needs at least 12 fields; a shorter
        // record yields "" for both package and activity names.
        String[] usingAppList = usingApp.split(COMMA_FLAG);
        if (usingAppList.length < SERVICE_USAGE_LENGTH) {
            Logger.warn(TAG, "usingAppList length is invalid");
            return "";
        }
        // Because the record is split on commas, the activity field cannot hold commas itself,
        // which is why its array arrives with '#' separators for ShortMemoryImpl to restore.
        if ("packageName".equals(type)) {
            return usingAppList[0];
        } else if ("activityName".equals(type)) {
            return usingAppList[ACTIVITIES_IDX];
        }
        return "";
    }

    /**
     * An empty cell gives INVALID_TIME, while non-numeric text throws
     * IntelligenceRuntimeException; nothing in this class catches it, so one bad timestamp aborts
     * the whole query.
     */
    private long processTimestamp(String timestampString) {
        if (TextUtils.isEmpty(timestampString)) {
            Logger.debug(TAG, "timestampString is empty");
            return INVALID_TIME;
        }
        try {
            return Long.parseLong(timestampString);
        } catch (NumberFormatException e) {
            throw new IntelligenceRuntimeException("failed to parse delayed time to long");
        }
    }

    private Optional<Map> queryShortMemory(String itemKey, long startTime, long endTime) {
        // The substring relies on the key already having passed shouldResolve, so it starts with
        // PREFIX; the base-class query methods check this before calling doQuery.
        final String intentData = new ShortMemoryLoader().getWithMapArgs(SHORT_MEMORY_CONJUNCTION_LABEL_V2,
            buildArgs(itemKey.substring(PREFIX.length()), startTime, endTime));
        if (TextUtils.isEmpty(intentData)) {
            Logger.warn(TAG, "intentData is null");
            return Optional.empty();
        }
        return JsonUtils.jsonToBean(intentData, Map.class);
    }

    /**
     * Pairs keys[j] with candidate[j]; when the two lists differ in length it returns an item with
     * no fields set instead of failing. Unknown column names are logged and skipped, and a
     * repeated column overwrites the earlier value.
     */
    private RawItem wrapToRawItem(List<String> keys, List<String> candidate) {
        ShortMemoryImpl shortMemoryFeatureItem = new ShortMemoryImpl();
        if (keys.size() != candidate.size()) {
            Logger.warn(TAG, "keys size is not equal values size");
            return shortMemoryFeatureItem;
        }
        for (int j = 0; j < keys.size(); j++) {
            String key = keys.get(j);
            String value = candidate.get(j);

            switch (key) {
                case TIMESTAMP:
                    shortMemoryFeatureItem.setTimestamp(processTimestamp(value));
                    break;
                case WIFI_ENABLE_STATE:
                    shortMemoryFeatureItem.setWifiStatus(value);
                    break;
                case WIFI_CONNECTED_STATE:
                    shortMemoryFeatureItem.setWifiConnect(value);
                    break;
                case BLUETOOTH_ENABLE_STATE:
                    shortMemoryFeatureItem.setBtStatus(value);
                    break;
                case BLUETOOTH_CONNECTED_STATE:
                    shortMemoryFeatureItem.setBtConnect(value);
                    break;
                // One service-usage cell feeds two fields: the package name from field 0 and the
                // activity names from field 8.
                case SERVICE_USAGE:
                    shortMemoryFeatureItem.setPackageName(processServiceUsage(value, "packageName"));
                    shortMemoryFeatureItem.setActivityNames(processServiceUsage(value, "activityName"));
                    break;
                case POWER_CONNECTED_STATE:
                    shortMemoryFeatureItem.setPowerStatus(value);
                    break;
                case SEMANTIC_PLACE:
                    shortMemoryFeatureItem.setLocationSemantics(value);
                    break;
                case CURRENT_POI:
                    shortMemoryFeatureItem.setBrandCategory(processCurrentPoiToBrandCategory(value));
                    break;
                case SCENE_IDS:
                    shortMemoryFeatureItem.setScenes(processScenes(value));
                    break;
                default:
                    Logger.debug(TAG,"no match key:%s", key);
                    break;
            }
        }
        return shortMemoryFeatureItem;
    }

    @Override
    public Optional<RawItem> doQueryRealTimeFirstItem(String itemKey, long startTime, long endTime) {
        Optional<Map> intentDataOpt = queryShortMemory(itemKey, startTime, endTime);
        if (!intentDataOpt.isPresent()) {
            Logger.warn(TAG, "intentDataOpt is not");
            return Optional.empty();
        }
        Object dataObj = intentDataOpt.get().get(DATA_KEY);
        Object keyObj = intentDataOpt.get().get(COLUMN_KEY);
        if (!(dataObj instanceof List) || !(keyObj instanceof List)) {
            Logger.warn(TAG, "dataObj or keyObj is not list");
            return Optional.empty();
        }
        List<?> intentOri = (List<?>) dataObj;
        List<String> keys = (List<String>) keyObj;
        int len = intentOri.size();
        if (len == 0) {
            Logger.warn(TAG, "intentOri size is zero");
            return Optional.empty();
        }
        // Only the last row of "data" is used, e.g. rows [r0, r1, r2] give an item built from r2;
        // the reply's row order decides which record that is.
        Object candidates = intentOri.get(len - 1);
        if (!(candidates instanceof List)) {
            Logger.warn(TAG, "candidates is not List");
            return Optional.empty();
        }
        return Optional.of(wrapToRawItem(keys, (List<String>) candidates));
    }

    @Override
    public List<RawItem> doQueryRealTimeItems(String itemKey, long startTime, long endTime) {
        // Real-time and stored queries share one path, so both return the same rows for the same
        // arguments.
        return doQueryStoredItems(itemKey, startTime, endTime);
    }

    @Override
    public List<RawItem> doQueryStoredItems(String itemKey, long startTime, long endTime) {
        Optional<Map> intentDataOpt = queryShortMemory(itemKey, startTime, endTime);
        if (!intentDataOpt.isPresent()) {
            Logger.warn(TAG, "intentDataOpt is not");
            return Collections.emptyList();
        }
        Object dataObj = intentDataOpt.get().get(DATA_KEY);
        Object keyObj = intentDataOpt.get().get(COLUMN_KEY);
        if (!(dataObj instanceof List) || !(keyObj instanceof List)) {
            Logger.warn(TAG, "dataObj or keyObj is not list");
            return Collections.emptyList();
        }
        List<?> intentOri = (List<?>) dataObj;
        List<String> keys = (List<String>) keyObj;
        // Unlike the first-item query, an empty column list ends this query at once.
        if (keys.isEmpty()) {
            Logger.warn(TAG, "keys is null");
            return Collections.emptyList();
        }
        List<RawItem> rawItemList = new ArrayList<>();

        for (Object candidate : intentOri) {
            List<String> value = Optional.of(candidate)
                .filter(obj -> obj instanceof List)
                .map(obj -> (List<String>) obj)
                .filter(list -> !list.isEmpty())
                .orElse(new ArrayList<>());
            // A single row that is not a list, or is empty, discards every item already built and
            // returns an empty list.
            if (value.isEmpty()) {
                Logger.warn(TAG, "value is null");
                return Collections.emptyList();
            }
            rawItemList.add(wrapToRawItem(keys, value));
        }
        Logger.info(TAG, "rawItemList.size = %d", rawItemList.size());
        return rawItemList;
    }

    @Override
    public boolean shouldResolve(String itemKey) {
        // TextUtils.isEmpty also covers null, so a null key is never claimed; the prefix test is
        // case-sensitive.
        if (TextUtils.isEmpty(itemKey)) {
            return false;
        }
        return itemKey.startsWith(PREFIX);
    }
}
