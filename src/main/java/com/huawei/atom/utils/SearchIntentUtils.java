/*
 * Builds service recommendations and app lists from cached user-profile JSON fetched through
 * DataLoader, each request carrying a timeInterval of one day in milliseconds.
 * getServiceRecommendTopApp and getServiceRecommendTopAppPage each parse their document into
 * ScenarioTopApp or ScenarioTopAppPage beans and keep the apps whose scenario id is in the
 * caller's filter list. Both append to the caller's list: the first adds Android app entries
 * filled by generateAndroidAppServiceRecommend, the second adds database services converted by
 * FormatServiceRecommendUtils. getUsageFrequencyTopService reads the multi-period profile, picks
 * the four-hour slot holding the current time, and returns up to num package names from the first
 * entry for that slot when its confidence passes the threshold. getRecentServiceActivity delegates
 * to SystemSettings.
 */
package com.huawei.atom.utils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.Service;
import com.huawei.atom.data.ServiceRecommend;
import com.huawei.atom.data.updata.ScenarioTopApp;
import com.huawei.atom.data.updata.ScenarioTopAppPage;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.atom.loader.DataLoader;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class SearchIntentUtils {
    private static final String TAG = "SearchIntentUtils";

    private static final String SCENE_PERIOD_APP = "ScenarioTopApp";

    private static final String SCENARIO_TOP_APPS_PAGE = "ScenarioTopAppPage";

    /**
     * Equals 86,400,000 ms. It is sent as the timeInterval property of every cache request in this
     * class.
     */
    private static final long TIME_INTERVAL_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static final String PERIOD_APP = "MultiPeriodApps";

    /**
     * 初始集合的size
     */
    private static final int INIT_LIST_SIZE = 0;

    /**
     * Used as the start of the subList in getUsageFrequencyTopService and as the position of the
     * package name inside each getUpApps entry.
     */
    private static final int START_INDEX = 0;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SearchIntentUtils() {
    }

    /**
     * 生成android应用的服务推荐
     *
     * @param serviceRecommend 被生成的对象
     * @param packageName 包名
     * @param sceneId sceneId
     */
    public static void generateAndroidAppServiceRecommend(ServiceRecommend serviceRecommend,
            String packageName, String sceneId) {
        // Any missing argument leaves the passed object unchanged and only logs a warning.
        if (serviceRecommend == null || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "generateAndroidServiceRecommend -> param is null");
            return;
        }
        serviceRecommend.setPackageName(packageName);
        serviceRecommend.setServiceType("AndroidApp");
        // The package name doubles as the service id. The type and the "1*1" dimension are fixed,
        // and the source records the scene id passed in.
        serviceRecommend.setServiceId(packageName);
        serviceRecommend.setDimension("1*1");
        serviceRecommend.setSource(sceneId);
    }

    /**
     * 根据时间段的数据拼接键值
     *
     * @return String
     */
    private static String getPeriodByTime() {
        // Maps the current clock time to one of six four-hour slot keys used in the
        // MultiPeriodApps profile, such as 15:30:00 giving "14-18". The branches are checked in
        // order, so a boundary time goes to the first range that TimeUtil accepts. Anything
        // matching none of them, such as 23:00:00 or 01:00:00, falls to "22-2".
        String timeStr = TimeUtil.getCurrentTimeWithoutDate();
        if (TimeUtil.isInTimePeriod(timeStr, "02:00:00", "06:00:00")) {
            return "2-6";
        } else if (TimeUtil.isInTimePeriod(timeStr, "06:00:00", "10:00:00")) {
            return "6-10";
        } else if (TimeUtil.isInTimePeriod(timeStr, "10:00:00", "14:00:00")) {
            return "10-14";
        } else if (TimeUtil.isInTimePeriod(timeStr, "14:00:00", "18:00:00")) {
            return "14-18";
        } else if (TimeUtil.isInTimePeriod(timeStr, "18:00:00", "22:00:00")) {
            return "18-22";
        } else {
            return "22-2";
        }
    }

    /**
     * 获取最近此num个的最近使用的服务
     *
     * @param num 获取的服务个数
     * @return List<String>
     */
    public static List<String> getRecentServiceActivity(int num) {
        // A zero or negative count returns an empty list without querying SystemSettings.
        if (num <= 0) {
            Logger.warn(TAG, "getRecentServiceActivityToIntent: num should not less than 0");
            return Collections.emptyList();
        }

        return SystemSettings.getRecentActivity(num);
    }

    private static List<ScenarioTopAppPage.Apps> getScenarioAppPageFromSceneList(
            String scenarioTopAppPageJson, List<String> filterSceneIds) {
        // No cached JSON means no card apps.
        if (TextUtils.isEmpty(scenarioTopAppPageJson)) {
            Logger.warn(TAG, "scenarioTopAppPage should not be null");
            return Collections.emptyList();
        }
        // The document is read as a generic map. The value under ScenarioTopAppPage is then
        // serialised back to JSON so it can be bound to the typed bean.
        Map<String, Object> scenarioTopAppPageMap = JsonUtils.jsonAsMap(scenarioTopAppPageJson);
        if (!scenarioTopAppPageMap.containsKey(SCENARIO_TOP_APPS_PAGE)) {
            return Collections.emptyList();
        }
        // UserProfile 多场景多时间多应用
        Optional<ScenarioTopAppPage> scenarioTopAppOpt =
                JsonUtils.jsonToBean(JsonUtils.beanToJson(scenarioTopAppPageMap.get(SCENARIO_TOP_APPS_PAGE)), ScenarioTopAppPage.class);
        if (!scenarioTopAppOpt.isPresent()) {
            Logger.warn(TAG, "scenarioTopAppOpt is not ScenarioTopApp type");
            return Collections.emptyList();
        }
        // Null values and values without an app list are dropped. The app lists of every value
        // whose scenario id is in the filter list are concatenated in document order.
        return scenarioTopAppOpt.get()
                .getValue()
                .stream()
                .filter(Objects::nonNull)
                .filter(m -> filterSceneIds.contains(m.getScenarioDataId()))
                .map(ScenarioTopAppPage.Value::getApps)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Same flow as the card variant, reading the ScenarioTopApp key and bean instead.
     */
    private static List<ScenarioTopApp.Apps> getScenarioAppsFromSceneList(String scenarioTopAppJson,
            List<String> filterSceneIds) {
        if (TextUtils.isEmpty(scenarioTopAppJson)) {
            Logger.warn(TAG, "scenarioTopAppPage should not be null");
            return Collections.emptyList();
        }
        Map<String, Object> scenarioTopAppMap = JsonUtils.jsonAsMap(scenarioTopAppJson);
        if (!scenarioTopAppMap.containsKey(SCENE_PERIOD_APP)) {
            return Collections.emptyList();
        }
        // UserProfile 多场景多时间多应用
        Optional<ScenarioTopApp> scenarioTopAppOpt =
                JsonUtils.jsonToBean(JsonUtils.beanToJson(scenarioTopAppMap.get(SCENE_PERIOD_APP)), ScenarioTopApp.class);
        if (!scenarioTopAppOpt.isPresent()) {
            Logger.warn(TAG, "scenarioTopAppOpt is not ScenarioTopApp type");
            return Collections.emptyList();
        }

        return scenarioTopAppOpt.get()
                .getValue()
                .stream()
                .filter(Objects::nonNull)
                .filter(m -> filterSceneIds.contains(m.getScenarioDataId()))
                .map(ScenarioTopApp.Value::getApps)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * 获取Up.ScenarioTopApp APP服务推荐
     *
     * @param serviceRecommendList 服务推荐填充的集合
     * @param filterSceneIds 需要过滤的场景集合
     */
    public static void getServiceRecommendTopApp(List<ServiceRecommend> serviceRecommendList,
            List<String> filterSceneIds) {
        // A null or empty filter list, or a null target list, adds nothing.
        if (filterSceneIds == null || filterSceneIds.isEmpty() || serviceRecommendList == null) {
            Logger.warn(TAG, "TopApp: sceneIds or serviceRecommendList is null");
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("timeInterval", TIME_INTERVAL_IN_MILLIS);
        // Reads the cache entry named "Up.ScenarioTopApp".
        String scenarioTopAppJson = DataLoader.getCacheData("Up."
                + SCENE_PERIOD_APP, param.toString());
        Logger.debug(TAG, "Up.ScenarioTopApp %s", scenarioTopAppJson);
        // 场景服务 ScenarioTopApp
        List<String> scenarioTopAppsPackageNames =
                getScenarioAppsFromSceneList(scenarioTopAppJson, filterSceneIds).stream()
                        // 筛选出appType为空的数据
                        .filter(m -> "".equals(m.getAppType()))
                        .map(ScenarioTopApp.Apps::getPackageName)
                        .collect(Collectors.toList());

        // Null or empty package names are skipped. Each remaining one becomes an AndroidApp
        // recommendation with source "SceneBased", appended after any entries already in the list.
        for (String sceneTopApp : scenarioTopAppsPackageNames) {
            if (TextUtils.isEmpty(sceneTopApp)) {
                continue;
            }
            ServiceRecommend serviceRecommend = new ServiceRecommend();
            generateAndroidAppServiceRecommend(serviceRecommend, sceneTopApp, "SceneBased");
            serviceRecommendList.add(serviceRecommend);
        }
    }

    /**
     * 获取Up.ScenarioTopAppPage 卡片服务推荐
     *
     * @param serviceRecommendList 服务推荐填充的集合
     * @param filterSceneIds 需要过滤的场景集合
     */
    public static void getServiceRecommendTopAppPage(List<ServiceRecommend> serviceRecommendList,
            List<String> filterSceneIds) {
        // A null or empty filter list, or a null target list, adds nothing.
        if (filterSceneIds == null || filterSceneIds.isEmpty() || serviceRecommendList == null) {
            Logger.warn(TAG, "TopAppPage: sceneIds or serviceRecommendList is null");
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("timeInterval", TIME_INTERVAL_IN_MILLIS);
        // 场景服务 ScenarioTopAppPage
        String serviceRecommendTopAppPageJson = DataLoader.getCacheData(
                "Up." + SCENARIO_TOP_APPS_PAGE, param.toString());
        Logger.debug(TAG, "Up.ScenarioTopAppPage %s", serviceRecommendTopAppPageJson);
        List<ScenarioTopAppPage.Apps> scenarioTopAppPageForms =
                getScenarioAppPageFromSceneList(serviceRecommendTopAppPageJson, filterSceneIds);

        // 筛选出fa数据
        List<String> scenarioTopAppPageForm = scenarioTopAppPageForms.stream()
                .filter(m -> "fa".equals(m.getAppType()))
                .map(ScenarioTopAppPage.Apps::getActivityName)
                .collect(Collectors.toList());
        // 筛选出service数据
        List<String> scenarioTopAppPageService = scenarioTopAppPageForms.stream()
                .filter(m -> "".equals(m.getAppType()))
                .map(ScenarioTopAppPage.Apps::getActivityName)
                .collect(Collectors.toList());
        // DirectService matches are added before form matches, and that order carries into the
        // converted recommendations.
        List<Service> services = new ArrayList<>(INIT_LIST_SIZE);
        services.addAll(SearchIntentDatabaseHelper
                .getServicesByServiceTypeAndActivityName("DirectService", scenarioTopAppPageService));
        services.addAll(SearchIntentDatabaseHelper
                .getServicesByServiceTypeAndAbilityName("form", scenarioTopAppPageForm));
        // Results are appended, so entries already in the caller's list are kept.
        serviceRecommendList.addAll(
                FormatServiceRecommendUtils.convertServiceToServiceRecommend(services, "SceneBased"));
    }

    /**
     * Expects a map whose "value" is a list of lists and takes the first element of each inner
     * list as a package name, so a value of [["a"],["b"]] yields [a, b]. One inner entry of the
     * wrong shape makes the whole result empty rather than partial.
     */
    private static List<String> getUpApps(Map<String, Object> upAppsOpt) {
        Logger.debug(TAG, "upAppsMap : %s ", upAppsOpt);
        if (!upAppsOpt.containsKey("value")) {
            Logger.warn(TAG, "upAppsOpt not contain value");
            return Collections.emptyList();
        }
        Object valueObj = upAppsOpt.get("value");
        if (!(valueObj instanceof List)) {
            Logger.warn(TAG, "confident not float or value is not list");
            return Collections.emptyList();
        }
        List<String> packageNames = new ArrayList<>(INIT_LIST_SIZE);
        List<?> valueList = (List<?>) valueObj;
        for (Object packageObj : valueList) {
            if (!(packageObj instanceof List)) {
                Logger.warn(TAG, "packageObj is not List");
                return Collections.emptyList();
            }
            Object packageNameObj = ((List<?>) packageObj).get(START_INDEX);
            if (!(packageNameObj instanceof String)) {
                Logger.warn(TAG, "packageObj is not List");
                return Collections.emptyList();
            }
            packageNames.add((String) packageNameObj);
        }
        return packageNames;
    }

    /**
     * 获取 Up.MultiPeriodApps top num
     *
     * @param num int 应用前num个
     * @param confidenceThreshold double 时间段应用的可信度阈值
     * @return List<String> 时间段应用
     */
    public static List<String> getUsageFrequencyTopService(int num, double confidenceThreshold) {
        // A zero or negative count returns an empty list before any cache read.
        if (num <= 0) {
            Logger.warn(TAG, "getUsageFrequencyTopService: num should not less than zero");
            return Collections.emptyList();
        }

        JsonObject param = new JsonObject();
        param.addProperty("timeInterval", TIME_INTERVAL_IN_MILLIS);
        String multiPeriodAppsJson = DataLoader.getCacheData(
                "Up." + PERIOD_APP, param.toString());
        Logger.debug(TAG, "Up.MultiPeriodApps %s", multiPeriodAppsJson);
        // An empty cache result means there are no period apps to rank.
        if (TextUtils.isEmpty(multiPeriodAppsJson)) {
            Logger.warn(TAG, "multiPeriodApps should not be null");
            return Collections.emptyList();
        }
        Logger.debug(TAG, "query up result : %s", multiPeriodAppsJson);
        Map<String, Object> userProfileMap = JsonUtils.jsonAsMap(multiPeriodAppsJson);
        Logger.debug(TAG, "userProfileMap is : %s", userProfileMap.toString());

        if (!userProfileMap.containsKey(PERIOD_APP)) {
            Logger.warn(TAG, "userProfile query failed");
            return Collections.emptyList();
        }

        Object userProfileOpt = userProfileMap.get(PERIOD_APP);
        // MultiPeriodApps must be a list, whose entries are examined as maps in
        // isMatchTimePeriodUpApp.
        if (!(userProfileOpt instanceof List)) {
            Logger.warn(TAG, "userProfileOpt is not list");
            return Collections.emptyList();
        }
        List<?> userProfileList = (List<?>) userProfileOpt;
        // The slot key is computed once here, so the whole lookup uses a single time reading.
        String timePeriodKey = getPeriodByTime();

        Logger.debug(TAG, "timePeriodKey is: %s", timePeriodKey);
        List<String> allAppName = isMatchTimePeriodUpApp(timePeriodKey, userProfileList,
                confidenceThreshold);
        if (allAppName == null) {
            Logger.warn(TAG, "allAppName is null");
            return Collections.emptyList();
        }
        // Returns a subList view of at most num names. With 5 names and num 3 the first 3 come
        // back, and with 2 names and num 3 both come back.
        return allAppName.subList(START_INDEX, Math.min(allAppName.size(), num));
    }

    /**
     * Only the first map that holds both the slot key and a "confidence" entry decides the result;
     * the loop stops there whether or not it passes. For example, with a threshold of 0.5, a
     * confidence of 0.5 gives an empty list and 0.6 gives that slot's apps, because the comparison
     * is strictly greater.
     */
    private static List<String> isMatchTimePeriodUpApp(String timePeriodKey, List<?> userProfileList,
            double confidenceThreshold) {
        if (TextUtils.isEmpty(timePeriodKey) || userProfileList == null) {
            Logger.warn(TAG, "isMatchTimePeriodUpApp: timePeriodKey is empty or userProfileList is null");
            return Collections.emptyList();
        }
        List<String> allAppName = new ArrayList<>(INIT_LIST_SIZE);
        for (Object upValueObj : userProfileList) {
            // Entries that are not maps are skipped rather than ending the scan.
            if (!(upValueObj instanceof Map)) {
                Logger.warn(TAG, "upValueObj is not map");
                continue;
            }
            Map<?, ?> upValueMap = (Map<?, ?>) upValueObj;
            if (!upValueMap.containsKey(timePeriodKey)) {
                continue;
            }
            if (!upValueMap.containsKey("confidence")) {
                continue;
            }

            Object confidenceObj = upValueMap.get("confidence");
            // A confidence that is not a Double ends the whole lookup with an empty list instead
            // of moving to later entries.
            if (!(confidenceObj instanceof Double)) {
                Logger.warn(TAG, "confidenceObj is not float");
                return Collections.emptyList();
            }

            double currentConfidence = (Double) confidenceObj;
            // 获取该时间端内的应用
            Object upAppsOpt = upValueMap.get(timePeriodKey);
            Logger.debug(TAG, "get up currentConfidence:%f", currentConfidence);
            // A null slot value or a confidence at or below the threshold leaves the list empty,
            // but the loop still stops after this entry.
            if (upAppsOpt != null && currentConfidence > confidenceThreshold) {
                if (!(upAppsOpt instanceof Map)) {
                    Logger.warn(TAG, "upAppsOpt is not map type");
                    return Collections.emptyList();
                }
                allAppName = getUpApps((Map<String, Object>) upAppsOpt);
            }
            Logger.debug(TAG, "get up app: %s", allAppName);
            break;
        }
        return allAppName;
    }
}
