/*
 * Reads labels from the UP content provider at UP_BASE_URI and turns them into strings, numbers
 * and coordinates for decision-flow callers. Every label read goes through getUpJson, which picks
 * a route from the last path segment of the URI. Labels in BATCH_QUERY_LABEL_LIST come from an
 * encrypted local cache that a single batch provider query refills at most once a day. AppRoutine
 * and LocationHistory use their own daily cache entry, and any other label is queried directly on
 * each call. The typed getters then take the array stored under the label, pick an entry by
 * position or by day of week, and read its value and confidence fields.
 */
package com.huawei.common.userprofile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.EncryptDataCacheDao;
import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

@DecisionflowImportable
public class UserProfileUtil {
    /**
     * The qualified reference to UP_BASE_URI, which is declared further down, is legal and yields
     * the full string because UP_BASE_URI is a compile-time constant.
     */
    private static final String ECOMMERCE_APP_USAGE_URI =
            UserProfileUtil.UP_BASE_URI + "EcommerceAppUsage";

    /**
     * Column read from the first row of every provider cursor; it carries the label's JSON text.
     */
    private static final String COLUMN_NAME = "uriValue";

    public static final String UP_BASE_URI = "content://com.huawei.pengine.UserProfileProvider/";

    private static final String SCENARIO_TOP_APPS = "ScenarioTopApp";

    private static final String SCENARIO_TOP_APPS_PAGE = "ScenarioTopAppPage";

    private static final String MULTI_PEROID_APPS = "MultiPeriodApps";

    /**
     * Cache key of the flag row whose update time marks the last batch refresh that got a
     * BatchQuery array back.
     */
    private static final String BATCH_QUERY_FLAG = "batchQueryFlag";

    /**
     * Suffix appended to a label name to form that label's own refresh flag key in
     * getSpecificLabelRes.
     */
    private static final String LABEL_QUERY_FLAG = "labelQueryFlag";

    private static final long ONE_DAY_TIME_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static final String VALUE = "value";

    private static final String DAILY_AVERAGE_CELLPHONE_USING_HOUR =
            "DailyAverageCellphoneUsingHour";

    private static final String BATCH_QUERY = "BatchQuery";

    private static final int LOCATION_SIZE = 2;

    private static final String SOURCE_UP = "UP";

    private static final String TAG = "UserProfileUtil";

    private static final int INITIAL_CAPACITY_FOR_BATCH_QUERY = 32;

    /**
     * Guards the check-and-refresh in getLabelByBatchQuery, so concurrent callers start at most
     * one batch query per stale period.
     */
    private static final Object BATCH_QUERY_LOCK = new Object();

    /**
     * Labels fetched together by batchQueryAndUpdateUpLabels and served from the cache by
     * getUpJson; a label missing here is queried directly on every call. The list is also sent as
     * the selection arguments of the batch query, so adding a label both routes it to the cache
     * and requests it in the batch.
     */
    private static final List<String> BATCH_QUERY_LABEL_LIST =
            new ArrayList<String>(INITIAL_CAPACITY_FOR_BATCH_QUERY) {
                // Needed because the anonymous ArrayList subclass is Serializable; it has no other
                // role here.
                private static final long serialVersionUID = 9195661990379999088L;

                {
                    add("CompanyAddress");
                    add("HomeAddress");
                    add("DailyAverageCellphoneUsingHour");
                    add("LeaveResidenceFrequency");
                    add("FrequentLocations");
                    add("BirthYear");
                    add("Gender");
                    add("OwnCar");
                    add("TravelMode");
                    add("ActivatedApps");
                    add("AppUsageFrequency");
                    add("MultiPeriodApps");
                    add("EcommerceAppUsage");
                    add("ArriveCompanyTime");
                    add("ArriveHomeTime");
                    add("CommutingMode");
                    add("WorkDay");
                    add("HomeGPS");
                    add("SleepTime");
                    add("LeaveCompanyTime");
                    add("LeaveHomeTime");
                    add("CompanyGPS");
                    add("WakeupTime");
                    add("HiPlayFavoriteDevice");
                    add("HiPlayContextualRoutine");
                    add("ScenarioTopApp");
                    add("ScenarioTopAppPage");
                    add("FrequentContactNumber");
                    add("FrequentContactNumberWorkTime");
                    add("FrequentContactNumberNoneWorkTime");
                    add("HomeBSSID");
                    add("CompanyBSSID");
                }
            };

    /**
     * Sends period and apps to the provider's call method "config" on the EcommerceAppUsage URI,
     * but only after ContentProviderUtil accepts the provider. The result flag in the returned
     * Bundle is only logged, and a null Bundle counts as false. An IllegalArgumentException from
     * the resolver is logged and swallowed, so callers get no feedback either way.
     */
    @DecisionflowImportable
    public static void configFavoriteApp(int period, String apps) {
        Context context = HwRecSysApp.getInstance();
        Uri uri = Uri.parse(ECOMMERCE_APP_USAGE_URI);
        if (!ContentProviderUtil.isFromLegalProvider(context, uri)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("period", period);
        bundle.putString("apps", apps);

        ContentResolver contentResolver = context.getContentResolver();
        try {
            Bundle res = contentResolver.call(uri, "config", null, bundle);
            boolean ret = false;
            if (res != null) {
                ret = res.getBoolean("result", false);
            }
            Logger.debug(TAG, "config Favorite App is %b", ret);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "IllegalArgumentException in notifyCs");
        }
    }

    /**
     * Returns the raw label JSON, or "" for a null context; the other get...FromUp wrappers use
     * the same null guard and differ only in the label name.
     */
    public static String getActivatedAppsFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "ActivatedApps", context);
    }

    public static String getAppUsageFrequencyFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "AppUsageFrequency", context);
    }

    /**
     * Day-dependent label; see getSingleValueChangeWithDay for how today's entry is chosen.
     */
    public static String getArriveCompanyTime() {
        return getSingleValueChangeWithDay("ArriveCompanyTime");
    }

    public static String getArriveHomeTime() {
        return getSingleValueChangeWithDay("ArriveHomeTime");
    }

    public static String getBirthYearFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "BirthYear", context);
    }

    public static String getCommutingMode() {
        return getSingleValueChangeWithDay("CommutingMode");
    }

    /**
     * Returns {first, second} from the CompanyGPS value pair, each parsed with
     * CommonUtil.getDouble with 0.0 as the fallback. Returns null when getGpsTypeData finds no
     * usable pair.
     */
    public static double[] getCompanyGps() {
        String[] stringValue = getGpsTypeData("CompanyGPS");
        if (stringValue == null) {
            return null;
        }
        return new double[] {
            CommonUtil.getDouble(stringValue[0], 0.0),
            CommonUtil.getDouble(stringValue[1], 0.0)
        };
    }

    /**
     * Reads the confidence field of the object at position. Returns 0 when the array is null, the
     * position is out of range, the entry has no confidence, or the entry or field has the wrong
     * JSON type. The range check returns early before get can throw; the catch still covers
     * entries that are not objects and confidence values that are not numbers.
     */
    private static float getConfidOfJsonArray(JsonArray jsonArray, int position) {
        if (jsonArray == null || position < 0 || position >= jsonArray.size()) {
            return 0f;
        }
        try {
            JsonElement jsonElement =
                    jsonArray.get(position).getAsJsonObject().get("confidence");
            if (null == jsonElement) {
                return 0f;
            }
            return jsonElement.getAsFloat();
        } catch (IndexOutOfBoundsException
                | IllegalStateException
                | UnsupportedOperationException e) {
            Logger.error(TAG, "getConfidOfJsonArray parse json error.");
        }
        return 0f;
    }

    /**
     * Confidence of today's entry of a day-dependent label, indexed by TimeUtil.getDayOfWeek() - 1
     * just as in getSingleValueChangeWithDay, so the value and its confidence come from the same
     * entry.
     */
    private static float getConfidenceChangeWithDay(String labelname) {
        Context context = AppWrapper.getApplication();
        String uri = UP_BASE_URI + labelname;
        String jsonObject = getUpJson(uri, context);
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonObject, labelname);
        return getConfidOfJsonArray(jsonArr, TimeUtil.getDayOfWeek() - 1);
    }

    /**
     * Returns the first JSON object in result that has label as a key, skipping nulls, JSON nulls
     * and non-objects. Example: for [{"Gender":[...]}, 3, {"OwnCar":[...]}] and the label OwnCar,
     * the third element is returned. The result is empty when nothing matches.
     */
    private static Optional<JsonObject> getContentByLabel(JsonArray result, String label) {
        List<JsonObject> jsonList = new ArrayList<>();
        for (JsonElement element : result) {
            if (element == null || element.isJsonNull() || !(element.isJsonObject())) {
                continue;
            }
            jsonList.add(element.getAsJsonObject());
        }
        for (JsonObject top : jsonList) {
            if (top.has(label)) {
                return Optional.of(top);
            }
        }
        return Optional.empty();
    }

    /**
     * Expects {"DailyAverageCellphoneUsingHour":[{"value":...}, ...]} and returns the value of the
     * first entry as a string. Returns null when the content is empty or the key or value is
     * missing. Parsing failures also return null: the catch covers a non-object root, malformed
     * JSON and an empty array.
     */
    private static String getDailyAverageCellphoneUsingHour(Context context) {
        String content = getUpJson(UP_BASE_URI + DAILY_AVERAGE_CELLPHONE_USING_HOUR, context);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String value = null;
        try {
            JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
            if (jsonObject != null && jsonObject.has(DAILY_AVERAGE_CELLPHONE_USING_HOUR)) {
                JsonArray jsonArray = jsonObject.get(DAILY_AVERAGE_CELLPHONE_USING_HOUR)
                        .getAsJsonArray();
                JsonObject jsonElement = jsonArray.get(0).getAsJsonObject();
                if (jsonElement != null && jsonElement.has(VALUE)) {
                    value = jsonElement.get(VALUE).getAsString();
                }
            }
        } catch (IllegalStateException | JsonParseException | IndexOutOfBoundsException e) {
            Logger.error(TAG, "parse json failed");
        }
        return value;
    }

    /**
     * Returns today's average usage hours minus num; for example, 5.3 and 2.1 give 3.2. Both
     * doubles go through String.valueOf into BigDecimal, so the subtraction works on the decimal
     * text and avoids results like 3.1999999999999997 from plain double arithmetic. A null context
     * or a missing or unparseable label returns -2.147483648E9.
     */
    @DecisionflowImportable
    public static double getDailyPhoneUseHourCompareResult(Context context, double num) {
        if (context == null) {
            return -2.147483648E9;
        }
        String dailyAverageCellphoneUsingHourString = getDailyAverageCellphoneUsingHour(context);
        double dailyUseHour = CommonUtil.getDouble(dailyAverageCellphoneUsingHourString, -1.0d);
        Logger.debug(TAG, "dailyUseHour:" + dailyUseHour);
        // The -1.0 fallback from CommonUtil.getDouble marks a missing value, and any reading
        // within 0.01 of -1 is treated the same way.
        if (Math.abs(dailyUseHour - (-1.0d)) < 0.01d) {
            return -2.147483648E9;
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(dailyUseHour));
        BigDecimal b2 = new BigDecimal(String.valueOf(num));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Looks up the cache row for a UP label under the DAO's unique key for source UP plus the
     * label. The result is empty when the returned map has no entry for that key.
     */
    private static Optional<DataCacheBean> getDataCacheBean(String label) {
        return Optional.of(getDataCacheDao().queryDataCacheBean(SOURCE_UP, label))
                .map(dataCacheBeans ->
                        dataCacheBeans.get(EncryptDataCacheDao.buildUniqueKey(SOURCE_UP, label)));
    }

    /**
     * The DAO is resolved from the component Container on each call rather than kept in a field.
     */
    private static EncryptDataCacheDao getDataCacheDao() {
        return Container.getInstance().getComponentByClass(EncryptDataCacheDao.class);
    }

    /**
     * get favorite app
     *
     * @param duration minimum use duration the most used app must exceed
     * @param frequency minimum ratio between the durations of the most used app and the second one
     * @return The package name of the favorite app
     */
    @DecisionflowImportable
    public static String getFavoriteApp(int duration, int frequency) {
        // Returns a JSON object string, either {"packageName": ...} when a favorite is found or
        // "{}". The list arrives sorted by descending duration, so index 0 is the most used app.
        // Example: durations 120 and 50 with duration 100 and frequency 2 give a favorite, since
        // 120 > 100 and 120 >= 2 * 50. With frequency 3 the top app would need 150, so the result
        // is "{}".
        JsonObject jsonObject = new JsonObject();
        List<AppsData> appsDataList = getFavoriteAppListFromJson();
        if (appsDataList.isEmpty()) {
            return jsonObject.toString();
        }
        // A single app only has to exceed the duration threshold, because the ratio test needs a
        // second app.
        if (appsDataList.size() == 1 && appsDataList.get(0).getDuration() > duration) {
            jsonObject.addProperty("packageName", appsDataList.get(0).getPackageName());
        }
        if (appsDataList.size() >= 2
                && appsDataList.get(0).getDuration() > duration
                && appsDataList.get(0).getDuration() >= frequency * appsDataList.get(1).getDuration()) {
            jsonObject.addProperty("packageName", appsDataList.get(0).getPackageName());
        }
        return jsonObject.toString();
    }

    /**
     * Reads EcommerceAppUsage through getUpJson and walks the path EcommerceAppUsage.value.apps.
     * Any missing key or wrong JSON type along that path yields an empty array, and so an empty
     * list. JsonUtils.fromJsonArray turns each apps element into an AppsData, and the list is
     * sorted by descending duration before it is returned.
     */
    public static List<AppsData> getFavoriteAppListFromJson() {
        String eCommerceUsageInfo = getUpJson(ECOMMERCE_APP_USAGE_URI, HwRecSysApp.getInstance());
        if (TextUtils.isEmpty(eCommerceUsageInfo)) {
            Logger.debug(TAG, "getFavoriteApp query from up return null!!!");
            return Collections.emptyList();
        }
        JsonArray jsonObject = Optional.ofNullable(JsonUtil.parseJson(eCommerceUsageInfo))
                .filter(jsonInfo -> jsonInfo.has("EcommerceAppUsage"))
                .map(valueInfo -> valueInfo.get("EcommerceAppUsage"))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .filter(valueInfo -> valueInfo.has("value"))
                .map(valueInfo -> valueInfo.get("value"))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .filter(appsInfo -> appsInfo.has("apps"))
                .map(valueInfo -> valueInfo.get("apps"))
                .filter(JsonElement::isJsonArray)
                .map(JsonElement::getAsJsonArray)
                .orElse(new JsonArray());

        List<AppsData> appsDataList = JsonUtils.fromJsonArray(jsonObject.toString(), AppsData.class);

        if (appsDataList.isEmpty()) {
            return appsDataList;
        }
        // This sort is what lets getFavoriteApp treat indexes 0 and 1 as the top two apps; o2 - o1
        // puts larger durations first.
        Collections.sort(
                appsDataList,
                new Comparator<AppsData>() {
                    @Override
                    public int compare(AppsData o1, AppsData o2) {
                        return o2.getDuration() - o1.getDuration();
                    }
                });
        return appsDataList;
    }

    public static String getFrequentLocationsFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "FrequentLocations", context);
    }

    public static String getGenderFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "Gender", context);
    }

    /**
     * Accepts only CompanyGPS and HomeGPS; any other name returns null without a query. Returns
     * the two value strings of the first entry, or null when the value array is absent, does not
     * have exactly LOCATION_SIZE elements, or either string is empty. The empty object from
     * getValueObjectFromJsonArray keeps getAsJsonArray from running on null.
     */
    private static String[] getGpsTypeData(String address) {
        if (!address.equals("CompanyGPS")
                && !address.equals("HomeGPS")) {
            return null;
        }
        Context context = AppWrapper.getApplication();
        String uri = UP_BASE_URI + address;
        String jsonObject = getUpJson(uri, context);
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonObject, address);
        JsonObject valueObject = getValueObjectFromJsonArray(jsonArr, 0);
        JsonArray valueArray = valueObject.getAsJsonArray(VALUE);
        if ((valueArray == null) || (valueArray.size() != LOCATION_SIZE)) {
            return null;
        }
        String[] resultArray = {
            valueArray.get(0).getAsString(), valueArray.get(1).getAsString()
        };
        if (TextUtils.isEmpty(resultArray[0]) || TextUtils.isEmpty(resultArray[1])) {
            return null;
        }
        return resultArray;
    }

    /**
     * Unlike getHomeGps and getCompanyGps, this takes any label name and rejects coordinates whose
     * confidence is below minValue. It signals every failure with an empty array rather than null.
     * Example: confidence 0.7 with minValue 0.8 returns {}, while with minValue 0.6 both
     * coordinates come back as doubles.
     */
    public static double[] getGpsTypeValueByConfidence(String gpsType, float minValue) {
        String uri = UP_BASE_URI + gpsType;
        String jsonStr = getUpJson(uri, HwRecSysApp.getInstance());
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonStr, gpsType);
        JsonObject valueObject = UserProfileUtil.getValueObjectFromJsonArray(jsonArr, 0);
        JsonArray valueArray = valueObject.getAsJsonArray(VALUE);
        JsonElement confidence = valueObject.get("confidence");
        if (valueArray == null || valueArray.size() != LOCATION_SIZE || confidence == null) {
            return new double[] {};
        }
        try {
            if (confidence.getAsFloat() >= minValue) {
                return new double[] {valueArray.get(0).getAsDouble(), valueArray.get(1).getAsDouble()};
            }
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "parse gps type json exception");
        }
        return new double[] {};
    }

    /**
     * Same as getCompanyGps, applied to the HomeGPS label.
     */
    public static double[] getHomeGps() {
        String[] hoemStringValue = getGpsTypeData("HomeGPS");
        if (hoemStringValue == null) {
            return null;
        }
        return new double[] {
            CommonUtil.getDouble(hoemStringValue[0], 0.0),
            CommonUtil.getDouble(hoemStringValue[1], 0.0)
        };
    }

    /**
     * Returns the array stored under type in the parsed JSON. Empty input, unparseable JSON or a
     * missing key give a new empty array instead, so callers never receive null.
     */
    private static JsonArray getJsonArrayOfJsonObject(String jsonStr, String type) {
        JsonArray jsonArray = new JsonArray();
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(type)) {
            return jsonArray;
        }
        JsonObject jsonObject = JsonUtil.parseJson(jsonStr);
        if (jsonObject == null) {
            return jsonArray;
        }
        JsonArray resultJsonArray = jsonObject.getAsJsonArray(type);
        if (resultJsonArray == null) {
            return jsonArray;
        }
        return resultJsonArray;
    }

    /**
     * 查询上层UP标签值
     *
     * @param labelName 标签名
     * @return 标签值
     */
    public static String getLabelByBatchQuery(String labelName) {
        // The staleness check and the refresh both run under BATCH_QUERY_LOCK, so a second caller
        // waits and then sees the fresh flag instead of repeating the batch query. The cache read
        // afterwards happens outside the lock, and a missing cache row gives "".
        synchronized (BATCH_QUERY_LOCK) {
            if (UserProfileUtil.isNeedToQueryUp(BATCH_QUERY_FLAG)) {
                UserProfileUtil.batchQueryAndUpdateUpLabels();
            }
        }
        return UserProfileUtil.getDataCacheBean(labelName)
                .map(DataCacheBean::getContent)
                .orElse("");
    }

    /**
     * Queries uri with args as selection arguments and returns the uriValue column of the first
     * row. Returns "" for a null cursor or no rows. A RuntimeException from the query or the
     * column read is logged and returns whatever was read so far. The cursor is closed in finally
     * on every path.
     */
    private static String getLabelInfoFromUp(String uri, Context context, String[] args) {
        String result = "";
        Uri dataUri = Uri.parse(uri);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(dataUri, null, null, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_NAME);
                    result = cursor.getString(index);
                    Logger.debug(TAG, "result is %s", CommonUtil.anonymous(result));
                }
                return result;
            } else {
                Logger.debug(TAG, "cursor is null");
                return "";
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "invalid cursor");
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getLeaveCompanyTime() {
        return getSingleValueChangeWithDay("LeaveCompanyTime");
    }

    public static String getLeaveHomeTime() {
        return getSingleValueChangeWithDay("LeaveHomeTime");
    }

    public static String getLeaveResidenceFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "LeaveResidenceFrequency",
                context);
    }

    /**
     * Returns the raw MultiPeriodApps JSON in a one-entry map keyed by the label name;
     * getScenarioTopApp and getScenarioTopAppPage follow the same pattern.
     */
    @DecisionflowImportable
    public static Map<String, String> getMultiPeriodApps() {
        Context context = AppWrapper.getApplication();
        String jsonStr = getUpJson(UP_BASE_URI + MULTI_PEROID_APPS, context);
        Map<String, String> multiPeriodAppMap = new HashMap<>(1);
        multiPeriodAppMap.put(MULTI_PEROID_APPS, jsonStr);
        Logger.debug(TAG, "multiPeriodAppsJsonStr is %s", jsonStr);
        return multiPeriodAppMap;
    }

    /**
     * Confidence of the first entry, for labels that hold a single value instead of one entry per
     * day.
     */
    private static float getOneValueConfidence(String labelname) {
        Context context = AppWrapper.getApplication();
        String uri = UP_BASE_URI + labelname;
        String jsonStr = getUpJson(uri, context);
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonStr, labelname);
        return getConfidOfJsonArray(jsonArr, 0);
    }

    public static String getOwnCarFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "OwnCar", context);
    }

    /**
     * Sends day-dependent labels to today's entry and location labels to entry 0; any other label,
     * or an empty one, gives 0.
     */
    public static float getProfileConfidence(String labelname) {
        if (TextUtils.isEmpty(labelname)) {
            return 0f;
        }
        float confidence = 0f;
        switch (labelname) {
            case "ArriveCompanyTime":
            case "ArriveHomeTime":
            case "LeaveCompanyTime":
            case "LeaveHomeTime":
            case "CommutingMode":
            case "WorkDay":
                confidence = getConfidenceChangeWithDay(labelname);
                break;
            case "HomeAddress":
            case "CompanyAddress":
            case "HomeGPS":
            case "CompanyGPS":
                confidence = getOneValueConfidence(labelname);
                break;
            default:
                break;
        }
        return confidence;
    }

    /**
     * @return 场景化启动App的标签值，以ScenarioTopApp为键
     */
    public static Map<String, String> getScenarioTopApp() {
        Context context = AppWrapper.getApplication();
        String jsonStr = getUpJson(UP_BASE_URI + SCENARIO_TOP_APPS, context);
        Map<String, String> scenarioTopAppMap = new HashMap<>(1);
        scenarioTopAppMap.put(SCENARIO_TOP_APPS, jsonStr);
        Logger.debug(TAG, "scenarioTopAppsJsonStr is %s", jsonStr);
        return scenarioTopAppMap;
    }

    /**
     * @return 场景化启动App及其页面的标签值，以ScenarioTopAppPage为键
     */
    public static Map<String, String> getScenarioTopAppPage() {
        Context context = AppWrapper.getApplication();
        String jsonStr = getUpJson(UP_BASE_URI + SCENARIO_TOP_APPS_PAGE, context);
        Map<String, String> scenarioTopAppsPageMap = new HashMap<>(1);
        scenarioTopAppsPageMap.put(SCENARIO_TOP_APPS_PAGE, jsonStr);
        Logger.debug(TAG, "scenarioTopAppsPageJsonStr is %s", jsonStr);
        return scenarioTopAppsPageMap;
    }

    /**
     * Returns the first string of the value array of the entry at changeNum, provided its
     * confidence is at least minValue and the string is not empty; otherwise returns "". Example:
     * {"HomeAddress":[{"value":["X"],"confidence":0.9}]} with changeNum 0 and minValue 0.5 returns
     * X, while with minValue 0.95 it returns "".
     */
    private static String getSingleValueByConfidence(
            String labelname, int changeNum, float minValue) {
        String uri = UP_BASE_URI + labelname;
        String jsonStr = getUpJson(uri, HwRecSysApp.getInstance());
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonStr, labelname);
        JsonObject valueObject = getValueObjectFromJsonArray(jsonArr, changeNum);
        JsonArray valueArray = valueObject.getAsJsonArray(VALUE);
        JsonElement confidence = valueObject.get("confidence");
        if (valueArray == null || valueArray.size() == 0 || valueArray.get(0) == null
                || confidence == null) {
            return "";
        }
        try {
            float confidenceValue = confidence.getAsFloat();
            String resultStr = valueArray.get(0).getAsString();
            if (confidenceValue >= minValue && !TextUtils.isEmpty(resultStr)) {
                return resultStr;
            }
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "parse single value json exception");
        }
        return "";
    }

    /**
     * Picks today's entry at index TimeUtil.getDayOfWeek() - 1 and returns its value only when the
     * value array has exactly one element. An out-of-range index gives the empty object, and so
     * "".
     */
    private static String getSingleValueChangeWithDay(String labelname) {
        Context context = AppWrapper.getApplication();
        String uri = UP_BASE_URI + labelname;
        String jsonStr = getUpJson(uri, context);
        JsonArray jsonArr = getJsonArrayOfJsonObject(jsonStr, labelname);
        JsonObject valueObject = UserProfileUtil.getValueObjectFromJsonArray(
                jsonArr, TimeUtil.getDayOfWeek() - 1);
        JsonArray valueArray = valueObject.getAsJsonArray(VALUE);
        if (valueArray != null && valueArray.size() == 1) {
            return valueArray.get(0).getAsString();
        }
        return "";
    }

    /**
     * Refreshes one label from the provider when its own flag row, label + labelQueryFlag, is
     * missing or stale, then serves the cached content. The result is stored even when empty. The
     * flag is written after the label, so its update time marks this refresh, and until a day has
     * passed the cached value is returned without a query. A non-null extras selects the
     * Bundle-based query.
     */
    public static String getSpecificLabelRes(
            String url, Context context, String label, Bundle extras) {
        String labelUpdateTime = label + LABEL_QUERY_FLAG;
        if (UserProfileUtil.isNeedToQueryUp(labelUpdateTime)) {
            Logger.info(TAG, "need to update specific label: %s from up", label);
            String result;
            if (extras != null) {
                result = queryLabelWithBundle(url, context, extras);
            } else {
                result = UserProfileUtil.getLabelInfoFromUp(url, context, null);
            }
            UserProfileUtil.getDataCacheDao().insertOrUpdate(SOURCE_UP, label, result);
            UserProfileUtil.getDataCacheDao().insertOrUpdate(SOURCE_UP, labelUpdateTime, "");
        }
        return UserProfileUtil.getDataCacheBean(label)
                .map(DataCacheBean::getContent)
                .orElse("");
    }

    /**
     * Supports only the day-dependent labels and HomeAddress and CompanyAddress; every other
     * label, including the GPS ones, returns "". Day-dependent labels use today's entry, and the
     * address labels use entry 0.
     */
    public static String getStringValByConfidence(String querylabel, float minConfidence) {
        if (TextUtils.isEmpty(querylabel)) {
            return "";
        }
        String resultStr = "";
        switch (querylabel) {
            case "ArriveCompanyTime":
            case "ArriveHomeTime":
            case "LeaveCompanyTime":
            case "LeaveHomeTime":
            case "CommutingMode":
            case "WorkDay":
                int changeNum = TimeUtil.getDayOfWeek() - 1;
                resultStr = getSingleValueByConfidence(querylabel, changeNum, minConfidence);
                break;
            case "HomeAddress":
            case "CompanyAddress":
                resultStr = getSingleValueByConfidence(querylabel, 0, minConfidence);
                break;
            default:
                break;
        }
        return resultStr;
    }

    public static String getTravelModeFromUp(Context context) {
        if (context == null) {
            return "";
        }
        return getUpJson(UP_BASE_URI + "TravelMode", context);
    }

    /**
     * 根据标签名返回标签值
     *
     * @param uriString 标签url
     * @param context applicationContext
     * @return 从UP中拿到的标签值
     */
    public static String getUpJson(String uriString, Context context) {
        String result = "";
        if (context == null || TextUtils.isEmpty(uriString)) {
            Logger.warn(TAG, "context or string is empty");
            return result;
        }
        Logger.debug(TAG, "string is %s", uriString);
        Uri uri = Uri.parse(uriString);
        // Nothing is queried unless ContentProviderUtil accepts the provider behind the URI.
        if (!ContentProviderUtil.isFromLegalProvider(context, uri)) {
            return result;
        }
        // The label is the text after the last slash. For example, UP_BASE_URI + "Gender" gives
        // Gender, which is in the batch list and is therefore served from the batch cache.
        String label = uriString.substring(uriString.lastIndexOf("/") + 1);
        if (isInBatchQueryLabelList(label)) {
            return getLabelByBatchQuery(label);
        }
        // 对于AppRoutine和LocationHistory标签进行特殊处理
        if ("AppRoutine".equals(label)
                || "LocationHistory".equals(label)) {
            return getSpecificLabelRes(uriString, context, label, null);
        }
        Logger.warn(TAG, "%s not in batch query list", label);
        // Labels outside both cases are read straight from the provider on every call, with no
        // caching.
        return UserProfileUtil.getLabelInfoFromUp(uriString, context, null);
    }

    /**
     * Returns the object at position, or a new empty JsonObject when the array is null, the
     * position is out of range or the element is not an object. Callers can therefore call
     * getAsJsonArray and get on the result without null checks.
     */
    private static JsonObject getValueObjectFromJsonArray(JsonArray jsonArray, int position) {
        JsonObject emptyObject = new JsonObject();
        if (jsonArray == null || position < 0 || position >= jsonArray.size()) {
            return emptyObject;
        }
        try {
            return jsonArray.get(position).getAsJsonObject();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "getValueObjectFromJsonArray parse json error.");
        }
        return emptyObject;
    }

    /**
     * Returns true when the flag row is missing (update time 0), older than one day, or dated in
     * the future. Example: with the flag updated at 10:00, a call at 09:00 the next day returns
     * false and one at 10:01 returns true. If the device clock is set back before 10:00 on the
     * same day, the future-dated flag also forces a query.
     */
    private static boolean isNeedToQueryUp(String queryFlag) {
        long updateTime =
                UserProfileUtil.getDataCacheBean(queryFlag)
                        .map(DataCacheBean::getUpdateTime)
                        .orElse(0L);
        Logger.debug(TAG, "queryFlag update time is %s", updateTime);
        return System.currentTimeMillis() - updateTime > ONE_DAY_TIME_MILLIS
                || System.currentTimeMillis() < updateTime;
    }

    /**
     * Works like getLabelInfoFromUp but passes extras through the ContentResolver query overload
     * that takes a Bundle. A null cursor, no rows or a RuntimeException all give "" or the partial
     * result, and CloseUtils closes the cursor in finally.
     */
    public static String queryLabelWithBundle(String uri, Context context, Bundle extras) {
        String result = "";

        Uri dataUri = Uri.parse(uri);
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(dataUri, null, extras, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(COLUMN_NAME);
                    result = cursor.getString(index);
                    Logger.debug(TAG, "Up response String: %s ", CommonUtil.anonymous(result));
                }
                return result;
            } else {
                Logger.error(TAG, "cursor equals to null");
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "invalid cursor");
            return result;
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return "";
    }

    /**
     * Membership test that getUpJson uses to decide whether a label is served from the batch
     * cache.
     */
    public static boolean isInBatchQueryLabelList(String label) {
        return BATCH_QUERY_LABEL_LIST.contains(label);
    }

    /**
     * 批量查询并更新UP标签，只有在batchQueryFlag的标记时间超过24小时后才会进来
     *
     * ①按照需要查询的label列表，批量查询
     * ②通过批量查询标签的方式，UP返回所有查询到的标签值
     * ③根据查询到的标签value，分别更新到数据库中
     * ④标记batchQueryFlag，24小时进行一次批量查询流程
     */
    private static void batchQueryAndUpdateUpLabels() {
        Logger.info(TAG, "batch query starts");
        Context context = AppWrapper.getApplication();
        // All labels travel as the selection arguments of one query on the BatchQuery URI. The
        // reply is expected in the form {"BatchQuery":[{label:...}, ...]}.
        String result =
                getLabelInfoFromUp(
                        UP_BASE_URI + BATCH_QUERY,
                        context,
                        BATCH_QUERY_LABEL_LIST.toArray(new String[BATCH_QUERY_LABEL_LIST.size()]));
        JsonObject content = JsonUtils.getJsonObject(result).orElse(new JsonObject());
        JsonArray ret =
                Optional.ofNullable(content.get(BATCH_QUERY))
                        .filter(JsonElement::isJsonArray)
                        .map(JsonElement::getAsJsonArray)
                        .orElse(null);

        // Without a BatchQuery array nothing is written, not even the flag, so the next call
        // retries the batch query.
        if (ret == null) {
            Logger.warn(TAG, "result of batch query up is empty");
            return;
        }

        // Each label found is stored as the JSON text of its whole object, for example
        // {"Gender":[...]}, which is the shape getJsonArrayOfJsonObject later reads. Labels absent
        // from the reply keep their previous cached value.
        for (String label : BATCH_QUERY_LABEL_LIST) {
            JsonObject obj = getContentByLabel(ret, label).orElse(null);
            if (obj == null) {
                Logger.warn(TAG, "result of label: %s is empty", label);
                continue;
            }
            getDataCacheDao().insertOrUpdate(SOURCE_UP, label, obj.toString());
        }
        // Writing the flag last stamps the update time that isNeedToQueryUp compares against. This
        // happens even when some labels were missing from the reply.
        getDataCacheDao().insertOrUpdate(SOURCE_UP, BATCH_QUERY_FLAG, "");
    }

    /**
     * One app's usage entry from the EcommerceAppUsage apps array. getFavoriteAppListFromJson
     * sorts these entries on duration, and getFavoriteApp compares duration with its thresholds.
     */
    public static class AppsData {
        int duration;
        String packageName;

        AppsData(int durationTmp, String packageNameTmp) {
            duration = durationTmp;
            packageName = packageNameTmp;
        }

        public int getDuration() {
            return duration;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setDuration(int dur) {
            this.duration = dur;
        }

        public void setPackageName(String packageNameTmp) {
            this.packageName = packageNameTmp;
        }

        @Override
        public String toString() {
            return "{"
                    + "duration="
                    + duration
                    + ", packageName="
                    + packageName
                    + '}';
        }
    }
}
