/*
 * Serves user-profile labels from the UP layer as JSON, either raw or narrowed to one entry.
 * Direct reads go through UpAbilityProxy. Cached reads return what EncryptDataCacheDao holds under
 * source "UP" and then post a background task that calls update when the row is older than a given
 * interval. The selection helpers treat content as an object whose member named by the key is an
 * array of entries, each with a "confidence" number and a "value" array. getSingleValByIndex picks
 * one entry by position and returns its first value if it meets a threshold, while
 * getSingleValByConfidence picks the entry with the highest confidence.
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.loader.up.UpAbilityProxy;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.schedule.Scheduler;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Up层用户画像.
 *
 */
@DecisionflowImportable
public class UpLoader implements LoaderOperator {
    private static final String TAG = "UpLoader";
    /**
     * query, update and delete all pass this source with the key, so all three address the same
     * cache rows.
     */
    private static final String SOURCE = "UP";
    /**
     * These names are read both from caller argument JSON and from each entry in the label arrays.
     */
    private static final String CONFIDENCE_KEY = "confidence";
    private static final String VALUE_KEY = "value";
    private static final String INDEX_KEY = "index";
    private static final String TIME_INTERVAL_KEY = "timeInterval";

    @Override
    @LoaderAnnotation(dataKeys = "MultiPeriodApps;"
            + "ScenarioTopApp;"
            + "ScenarioTopAppPage;"
            + "CarChargePlace;"
            + "CarCommutingToWorkDuration;"
            + "CarCommutingFromWorkDuration")
    @DecisionflowImportable
    public String get(String key) {
        // Every public entry point starts with this guard, so an empty key never reaches the proxy
        // or the cache.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty");
            return "";
        }
        // Returns the proxy's JSON unparsed, and the selection helpers below parse it.
        return UpAbilityProxy.getUpJson(key);
    }

    /**
     * The DAO is looked up from the Container on each call rather than held in a field.
     */
    private EncryptDataCacheDao getDataCacheDao() {
        return Container.getInstance().getComponentByClass(EncryptDataCacheDao.class);
    }

    /**
     * Returns the cached content at once and leaves the staleness check to a background task, so
     * the caller sees the old value and a refreshed one only on a later query.
     */
    private String queryAndUpdate(String key, long timeInterval) {
        EncryptDataCacheDao dataCacheDao = getDataCacheDao();
        // The DAO result is looked up by buildUniqueKey(SOURCE, key), and if no bean is found
        // under that key, content becomes "" and updateTime becomes 0.
        Optional<DataCacheBean> cacheBeanOpt = Optional.of(dataCacheDao.queryDataCacheBean(SOURCE, key))
                .map(res -> res.get(EncryptDataCacheDao.buildUniqueKey(SOURCE, key)));
        String content = cacheBeanOpt.map(DataCacheBean::getContent).orElse("");
        // An updateTime of 0 makes the elapsed time equal the current epoch milliseconds, so the
        // first query of an uncached key schedules a fill while still returning "".
        long updateTime = cacheBeanOpt.map(DataCacheBean::getUpdateTime).orElse(0L);
        // The refresh is posted as a thread task with the Decisionflow instance, so this method
        // does not wait for it.
        Scheduler.getInstance().postThreadTask(
                Decisionflow.getInstance(),
                () -> updateIfStale(updateTime, timeInterval, key)
        );
        return content;
    }

    @Override
    @LoaderAnnotation(isCache = true, dataKeys = "MultiPeriodApps")
    public String query(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in query");
            return "";
        }
        // An interval of 0 makes the check in updateIfStale pass on each call, so every query also
        // schedules a refresh.
        return queryAndUpdate(key, 0);
    }

    @Override public String getWithArgs(String key, String timeInterval, long timeOut) {
        // The timeout is ignored, and the second argument is passed on as confidence JSON to the
        // two-argument overload.
        Logger.warn(TAG, "timeOut invalid");
        return getWithArgs(key, timeInterval);
    }

    @Override
    public String getWithArgs(String key, String confidence) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in queryWithArgs");
            return "";
        }
        // The args look like {"confidence":0.6}, and when no object or no such member is found the
        // threshold is 0.0, so any entry with non-negative confidence passes. Only the entry at
        // index 0 is then considered.
        float threshold = JsonUtils.getJsonObject(confidence)
                .map(json -> json.get(CONFIDENCE_KEY)).map(JsonElement::getAsFloat).orElse(0.0F);
        // index 为 0
        return getSingleValByIndex(get(key), key, threshold, 0);
    }

    @Override
    @LoaderAnnotation(
            dataKeys = "MultiPeriodApps;"
                    + "ScenarioTopApp;"
                    + "ScenarioTopAppPage;"
                    + "HiPlayContextualRoutine;"
                    + "HiPlayFavoriteDevice",
            isCache = true, isWithArgs = true
    )
    public String queryWithArgs(String key, String timeInterval) {
        // Unlike the other query methods, empty args are rejected here rather than defaulted.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(timeInterval)) {
            Logger.warn(TAG, "label or args is empty in queryWithArgs");
            return "";
        }
        // The interval is in milliseconds, because updateIfStale compares it with
        // System.currentTimeMillis(). For example, {"timeInterval":3600000} refreshes only when
        // the row was last written an hour or more ago.
        long diff = JsonUtils.getJsonObject(timeInterval)
                .map(json -> json.get(TIME_INTERVAL_KEY)).map(JsonElement::getAsLong).orElse(0L);
        return queryAndUpdate(key, diff);
    }

    @Override
    public void update(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in update");
            return;
        }
        // Whatever the live read returns is written, including an empty string.
        String content = get(key);
        EncryptDataCacheDao dataCacheDao = getDataCacheDao();
        dataCacheDao.insertOrUpdate(SOURCE, key, content);
    }

    @Override
    public void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in delete");
            return;
        }
        EncryptDataCacheDao dataCacheDao = getDataCacheDao();
        dataCacheDao.delete(SOURCE, key);
    }

    /**
     * 获取平均值.
     * @param key 标签key
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "DailyAverageWorkingHour;"
                    + "WeekdayAverageHomeHour;"
                    + "WeekendAverageHomeHour;"
                    + "DailyAverageCellphoneUsingHour;"
                    + "DailyAverageCallingMinute;"
                    + "SportsFrequency;"
                    + "RunningFrequency;"
                    + "RidingFrequency;"
                    + "IndoorRunningFrequency;"
                    + "WalkingFrequency;"
                    + "IndoorSwimmingFrequency;"
                    + "BodyBuildingFrequency;"
                    + "SportsDuration;"
                    + "RunningDuration;"
                    + "RidingDuration;"
                    + "IndoorRunningDuration;"
                    + "WalkingDuration;"
                    + "IndoorSwimmingDuration;"
                    + "BodyBuildingDuration;"
                    + "CarCompanyGPS;"
                    + "CarHomeGPS;"
                    + "CarLeaveCompanyTime;"
                    + "CarLeaveHomeTime;"
                    + "CarChargeMileageRange"
    )
    public String getAverage(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in get");
            return "";
        }
        // Passing "" as args leaves the threshold at 0.0, so this returns the first entry's value
        // whatever its confidence.
        return getWithArgs(key, "");
    }

    /**
     * 获取平均值.
     * @param key 标签key
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "DailyAverageWorkingHour;"
                    + "WeekdayAverageHomeHour;"
                    + "WeekendAverageHomeHour;"
                    + "DailyAverageCellphoneUsingHour;"
                    + "DailyAverageCallingMinute;"
                    + "SportsFrequency;"
                    + "RunningFrequency;"
                    + "RidingFrequency;"
                    + "IndoorRunningFrequency;"
                    + "WalkingFrequency;"
                    + "IndoorSwimmingFrequency;"
                    + "BodyBuildingFrequency;"
                    + "SportsDuration;"
                    + "RunningDuration;"
                    + "RidingDuration;"
                    + "IndoorRunningDuration;"
                    + "WalkingDuration;"
                    + "IndoorSwimmingDuration;"
                    + "BodyBuildingDuration;"
                    + "CarCompanyGPS;"
                    + "CarHomeGPS;"
                    + "CarLeaveCompanyTime;"
                    + "CarLeaveHomeTime",
            isWithArgs = true
    )
    public String getAverageWithArgs(String key, @Nullable String value) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label or is empty");
            return "";
        }
        // Only "confidence" is read here, and the entry at index 0 is taken from a live read.
        float confidence = JsonUtils.getJsonObject(value)
                .map(json -> json.get(CONFIDENCE_KEY)).map(JsonElement::getAsFloat).orElse(0.0F);
        return getSingleLabelVal(key, confidence, 0);
    }

    /**
     * 获取平均值.
     * @param key 标签key
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "DailyAverageWorkingHour;"
                    + "WeekdayAverageHomeHour;"
                    + "WeekendAverageHomeHour;"
                    + "DailyAverageCellphoneUsingHour;"
                    + "DailyAverageCallingMinute;"
                    + "SportsFrequency;"
                    + "RunningFrequency;"
                    + "RidingFrequency;"
                    + "IndoorRunningFrequency;"
                    + "WalkingFrequency;"
                    + "IndoorSwimmingFrequency;"
                    + "BodyBuildingFrequency;"
                    + "SportsDuration;"
                    + "RunningDuration;"
                    + "RidingDuration;"
                    + "IndoorRunningDuration;"
                    + "WalkingDuration;"
                    + "IndoorSwimmingDuration;"
                    + "BodyBuildingDuration;"
                    + "CarCompanyGPS;"
                    + "CarHomeGPS;"
                    + "CarLeaveCompanyTime;"
                    + "CarLeaveHomeTime",
            isCache = true
    )
    public String queryAverage(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in query");
            return "";
        }
        // With "" as args both the threshold and the interval are 0, so this reads the cache,
        // schedules a refresh, and returns entry 0 of the cached content.
        return queryAverageWithArgs(key, "");
    }

    /**
     * 获取平均值.
     * @param key 标签key
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "DailyAverageWorkingHour;"
                    + "WeekdayAverageHomeHour;"
                    + "WeekendAverageHomeHour;"
                    + "DailyAverageCellphoneUsingHour;"
                    + "DailyAverageCallingMinute;"
                    + "SportsFrequency;"
                    + "RunningFrequency;"
                    + "RidingFrequency;"
                    + "IndoorRunningFrequency;"
                    + "WalkingFrequency;"
                    + "IndoorSwimmingFrequency;"
                    + "BodyBuildingFrequency;"
                    + "SportsDuration;"
                    + "RunningDuration;"
                    + "RidingDuration;"
                    + "IndoorRunningDuration;"
                    + "WalkingDuration;"
                    + "IndoorSwimmingDuration;"
                    + "BodyBuildingDuration;"
                    + "CarCompanyGPS;"
                    + "CarHomeGPS;"
                    + "CarLeaveCompanyTime;"
                    + "CarLeaveHomeTime",
            isCache = true, isWithArgs = true
    )
    public String queryAverageWithArgs(String key, String timeInterval) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in queryWithArgs");
            return "";
        }
        // One args object can carry both settings, for example
        // {"confidence":0.5,"timeInterval":86400000}.
        Optional<JsonObject> jsonObjOpt = JsonUtils.getJsonObject(timeInterval);
        float threshold = jsonObjOpt.map(json -> json.get(CONFIDENCE_KEY))
                .map(JsonElement::getAsFloat).orElse(0.0F);
        long timeDiff = jsonObjOpt.map(json -> json.get(TIME_INTERVAL_KEY))
                .map(JsonElement::getAsLong).orElse(0L);
        // The threshold is applied to the cached content, not to a fresh read.
        String content = queryAndUpdate(key, timeDiff);
        // index 为 0
        return getSingleValByIndex(content, key, threshold, 0);
    }

    private String getSingleLabelVal(String key, float confidence, int index) {
        // Pairs a live read through get with index-based selection.
        return getSingleValByIndex(get(key), key, confidence, index);
    }

    /**
     * 获得某一天的标签值.
     * @param key 标签key
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "WakeupTime;"
                    + "WorkDay;"
                    + "ArriveHomeTime;"
                    + "LeaveHomeTime;"
                    + "LeaveCompanyTime;"
                    + "ArriveCompanyTime;"
                    + "CommutingMode;"
                    + "SleepTime"
    )
    public String getOneDay(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in getOneDay");
            return "";
        }
        // getOneDayWithArgs already normalizes these keys. A normalized "07:05" has length 5, so
        // this second pass returns it unchanged.
        if (needPostProcessing(key)) {
            return timePostProcessing(getOneDayWithArgs(key, ""));
        }
        return getOneDayWithArgs(key, "");
    }

    /**
     * Zero-pads hour and minute around the first colon, so "7:5" becomes "07:05". Empty input, or
     * input without a colon, gives "".
     */
    private String timePostProcessing(String time) {
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return "";
        }
        String hourMinute = time.trim();
        // The five-character case returns the original argument, not the trimmed copy.
        if (hourMinute.length() == 5) {
            return time;
        } else if (hourMinute.length() > 5) {
            // Longer strings are only logged and still split at the first colon, so "12:30:00"
            // comes back as "12:30:00".
            Logger.warn(TAG, "Unexpected hourMinute: %s", hourMinute);
        }
        int dotIndex = hourMinute.indexOf(":");
        String hour = postProcessing(hourMinute.substring(0, dotIndex));
        String min = postProcessing(hourMinute.substring(dotIndex + 1));
        return hour + ":" + min;
    }

    private String postProcessing(String str) {
        // Only one-character parts are padded, so an empty part stays empty and ":5" becomes
        // ":05".
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    private boolean needPostProcessing(String key) {
        // The set is rebuilt on every call. WorkDay and CommutingMode are not in it, so their
        // values are passed through without time normalization.
        Set<String> keys = new HashSet<>(6);
        keys.add("WakeupTime");
        keys.add("SleepTime");
        keys.add("LeaveHomeTime");
        keys.add("LeaveCompanyTime");
        keys.add("ArriveCompanyTime");
        keys.add("ArriveHomeTime");
        return keys.contains(key);
    }

    /**
     * 获得某一天的标签值.
     * @param key 标签key
     * @param timeInterval 参数json，可含confidence和index
     * @return String
     */
    @LoaderAnnotation(
            dataKeys = "WakeupTime;"
                    + "WorkDay;"
                    + "ArriveHomeTime;"
                    + "LeaveHomeTime;"
                    + "LeaveCompanyTime;"
                    + "ArriveCompanyTime;"
                    + "CommutingMode;"
                    + "SleepTime",
            isWithArgs = true
    )
    public String getOneDayWithArgs(String key, @Nullable String timeInterval) {
        // Null args are rejected, but "" is accepted, which is what getOneDay passes.
        if (TextUtils.isEmpty(key) || timeInterval == null) {
            Logger.warn(TAG, "label is empty in getOneDayWithArgs");
            return "";
        }
        Optional<JsonObject> jsonObjOpt = JsonUtils.getJsonObject(timeInterval);
        float threshold = jsonObjOpt.map(json -> json.get(CONFIDENCE_KEY))
                .map(JsonElement::getAsFloat).orElse(0.0F);
        int index;
        // The test is on the raw text, so "index" appearing anywhere in it selects this branch. If
        // the parsed object then lacks the member, the index falls back to 0.
        if (timeInterval.contains(INDEX_KEY)) {
            index = jsonObjOpt.map(json -> json.get(INDEX_KEY)).map(JsonElement::getAsInt).orElse(0);
        } else {
            // Without an index, the position comes from TimeUtil.getDayOfWeek() minus one, so a
            // value of 3 selects the entry at position 2.
            index = TimeUtil.getDayOfWeek() - 1;
        }
        if (needPostProcessing(key)) {
            // Normalization runs after threshold selection, so an entry rejected by the threshold
            // still yields "".
            return timePostProcessing(getSingleLabelVal(key, threshold, index));
        }
        return getSingleLabelVal(key, threshold, index);
    }

    /**
     * 获得运动类型偏好.
     * @param key 标签key
     * @return String 置信度最高的值为运动类型偏好
     */
    @LoaderAnnotation(dataKeys = "SportsTypePreference")
    public String getTopConfidence(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in getTopConfidence");
            return "";
        }
        // Uses a live read, and no threshold applies, only the ranking by confidence.
        return getSingleValByConfidence(get(key), key);
    }

    /**
     * 获得运动类型偏好.
     * @param key 标签key
     * @return String 置信度最高的值为运动类型偏好
     */
    @LoaderAnnotation(
            dataKeys = "SportsTypePreference",
            isCache = true
    )
    public String queryTopConfidence(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "label is empty in queryTopConfidence");
            return "";
        }
        // An interval of 0 schedules a refresh on every call, and the ranking runs on the cached
        // content.
        String content = queryAndUpdate(key, 0);
        return getSingleValByConfidence(content, key);
    }

    /**
     * A linear scan keeps the entry with the highest confidence. Because the comparison is strict,
     * ties keep the earliest entry: for confidences 0.4, 0.7 and 0.7 the second entry wins. An
     * entry with confidence 0 or less is never chosen, so an empty array, or one whose confidences
     * are all 0 or less, yields "".
     */
    private String getSingleValByConfidence(String content, String key) {
        JsonArray jsonArray = JsonUtils.getJsonObject(content)
                .map(json -> json.getAsJsonArray(key)).orElse(new JsonArray());
        float topConfidence = 0;
        String value = "";
        for (int idx = 0, size = jsonArray.size(); idx < size; idx++) {
            int current = idx;
            Optional<JsonObject> jsonEleOpt = Optional.of(jsonArray).map(arr -> arr.get(current))
                    .map(JsonElement::getAsJsonObject);
            float confidence = jsonEleOpt.map(jsonObj -> jsonObj.get(CONFIDENCE_KEY))
                    .map(JsonElement::getAsFloat).orElse(0.0F);
            // Only the first element of "value" is taken, as a string. Unlike getSingleValByIndex,
            // this path does not serialize object elements.
            String curValue = jsonEleOpt.map(jsonObj -> jsonObj.get(VALUE_KEY))
                    .map(JsonElement::getAsJsonArray).filter(jsonArr -> jsonArr.size() > 0)
                    .map(jsonArr -> jsonArr.get(0)).map(JsonElement::getAsString)
                    .orElse("");
            if (confidence > topConfidence) {
                topConfidence = confidence;
                value = curValue;
            }
        }
        // The value is passed through CommonUtil.anonymous before logging, and the plain value is
        // returned.
        Logger.info(TAG, "key is %s, value is %s, confidence is %s", key,
                CommonUtil.anonymous(value), topConfidence);
        return value;
    }

    private String getSingleValByIndex(String content, String key, float confidence, int index) {
        // Empty content, which is what an uncached query returns, short-circuits to "" before any
        // parsing.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "upData or key is empty");
            return "";
        }
        JsonArray jsonArray = JsonUtils.getJsonObject(content)
                .map(json -> json.getAsJsonArray(key)).orElse(new JsonArray());
        // Positions run from 0 to size minus one, so index 7 on a seven-entry array returns "", as
        // does any index when the key member is missing.
        if (index < 0 || index >= jsonArray.size()) {
            Logger.warn(TAG, "index is invalid");
            return "";
        }
        Logger.debug(TAG, "key is %s, index is %s", key, index);
        Optional<JsonObject> jsonEleOpt = Optional.of(jsonArray).map(arr -> arr.get(index))
                .map(JsonElement::getAsJsonObject);
        float upConfidence = jsonEleOpt.map(jsonObj -> jsonObj.get(CONFIDENCE_KEY))
                .map(JsonElement::getAsFloat).orElse(0.0F);
        // An object element is returned as its JSON text and a primitive element through
        // getAsString. An empty value array gives "".
        String value = jsonEleOpt.map(jsonObj -> jsonObj.get(VALUE_KEY))
                .map(JsonElement::getAsJsonArray).filter(arr -> arr.size() > 0)
                .map(arr -> arr.get(0)).map(ele -> ele.isJsonObject() ? ele.toString() : ele.getAsString())
                .orElse("");
        Logger.info(TAG, "value is %s, upConfidence is %s", CommonUtil.anonymous(value), upConfidence);
        // The comparison is inclusive, so an entry with confidence 0.5 passes a 0.5 threshold and
        // one with 0.49 does not.
        if (upConfidence >= confidence) {
            Logger.debug(TAG, "upConfidence is %s, >= confidence %s", upConfidence, confidence);
            return value;
        }
        return "";
    }

    // 缓存超过timeInterval未更新时刷新
    private void updateIfStale(long updateTime, long timeInterval, String key) {
        // The elapsed milliseconds since the last write are compared with the interval. For
        // example, with updateTime 1000, an interval of 500 and a current time of 1400, the
        // difference is 400, so no update runs.
        if (System.currentTimeMillis() - updateTime >= timeInterval) {
            Logger.debug(TAG, "it is need to update");
            update(key);
        }
    }
}
