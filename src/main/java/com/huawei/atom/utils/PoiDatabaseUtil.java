package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.atom.actions.bean.PoiTriggerBean;
import com.huawei.atom.actions.bean.PoiTriggerCollection;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.bean.PoiSubscribeParam;
import com.huawei.decision.database.PoiSubscribeParamAs;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Database helpers for poi scene registrations and scene times.
 *
 */
public class PoiDatabaseUtil {
    private static final String TAG = "PoiDatabaseUtil";

    /**
     * The key of recount cache saved in system.
     */
    private static final String POI_REC_COUNT_SUFFIX = "_enterRecCount";

    /**
     * The key of timestamp cache saved in system.
     */
    private static final String POI_REC_TIMESTAMP_SUFFIX = "_enterRecTimestamp";

    private static final int INIT_REC_COUNT = 1;

    private static final String SUB_RULE_PREFIX = "#";

    private static final String DEFAULT_SUB_RULE_ID = "1";

    private static final String PACKAGE_PREFIX = "&";

    private PoiDatabaseUtil() {
    }

    /**
     * Get recount cache key by poiType.
     *
     * @param poiType type of poi
     * @return the key
     */
    static String getRecountKey(String poiType) {
        // A null poiType yields the bare suffix, so all null types share one counter key.
        if (poiType != null) {
            return poiType + POI_REC_COUNT_SUFFIX;
        }
        return POI_REC_COUNT_SUFFIX;
    }

    /**
     * Get timestamp cache key by poiType.
     *
     * @param poiType type of poi
     * @return the key
     */
    static String getRecTimestampKey(String poiType) {
        // A null poiType yields the bare suffix, so all null types share one timestamp key.
        if (poiType != null) {
            return poiType + POI_REC_TIMESTAMP_SUFFIX;
        }
        return POI_REC_TIMESTAMP_SUFFIX;
    }

    /**
     * increment recount cache and update timestamp cache for inline and outline broadcast records by time.
     *
     * @param enterPoiTypeSet set of inline pois.
     */
    public static void refreshRecCount(Set<String> enterPoiTypeSet) {
        if (PoiNotifyExtraUtil.isCollectionEmpty(enterPoiTypeSet)) {
            Logger.warn(TAG, "refresh rec count failed, because enterPoiTypes is empty");
            return;
        }

        BaseFact poiCommonRuleFact = getPoiCommonRuleFact();
        long currentTimestamp = System.currentTimeMillis();

        // Per type, the count restarts at INIT_REC_COUNT on a new day and otherwise grows by one;
        // the timestamp is always moved to now, so the next call compares against this call.
        enterPoiTypeSet.forEach(type -> {
            String recCountKey = getRecountKey(type);
            String recTimestampKey = getRecTimestampKey(type);
            long lastTimestamp = poiCommonRuleFact.getLong(recTimestampKey, 0L);
            long recCount;
            // A missing timestamp reads as 0L, which falls on a different day than now, so a first
            // entry starts at 1 rather than reading a stale count.
            if (TimeUtil.isSameDay(lastTimestamp, currentTimestamp)) {
                recCount = poiCommonRuleFact.getInt(recCountKey, 0) + 1;
            } else {
                recCount = INIT_REC_COUNT;
            }
            // Both keys are written into the same fact before the single store below, so count and
            // timestamp persist together.
            poiCommonRuleFact.set(recCountKey, recCount);
            poiCommonRuleFact.set(recTimestampKey, currentTimestamp);
        });

        // Stored once after the loop, so a set of three types costs one write, not three.
        DataStore.store(poiCommonRuleFact);
    }

    /**
     * Get the poiCommonRule cache that related with recCount or recTimestamp.
     *
     * @return the poiCommonRule cache.
     */
    static BaseFact getPoiCommonRuleFact() {
        // The fact holds counters and timestamps for every poi type, each under "type + suffix"
        // keys.
        return DataStore.queryOrCreate("poiCommonRule", null);
    }

    /**
     * Refresh the scene times by inline scene.
     *
     * @param packagePoiTypes the packages which need to be broadcast
     *                        and the poiType that has entered within the packages.
     * @param packageSceneMap the key is the package name, and the value is the scene register info.
     * @param triggerInfo     params for trigger condition
     */
    public static void refreshSceneTimesForIn(Map<String, Set<String>> packagePoiTypes,
            Map<String, SceneRegisterBean> packageSceneMap, PoiTriggerCollection triggerInfo) {
        if (PoiNotifyExtraUtil.isMapEmpty(packagePoiTypes) || PoiNotifyExtraUtil.isMapEmpty(packageSceneMap)
                || triggerInfo == null) {
            Logger.error(TAG, "param error, so refresh scene times failed for in");
            return;
        }

        String sceneId;
        // Only packages present in packagePoiTypes are handled; each needs an entry in
        // packageSceneMap, since a missing register makes generatePackageSceneId fail on null.
        for (String packageName : packagePoiTypes.keySet()) {
            SceneRegisterBean register = packageSceneMap.get(packageName);
            sceneId = generatePackageSceneId(register, packageName);
            List<SceneTimeBean> sceneTimeBeans = SceneTimeDaoHelper.getSceneTimeRecord(sceneId);

            String extra;
            // Only the first stored record's extra is merged; a missing or empty record list
            // starts from a null extra.
            if (sceneTimeBeans != null && !sceneTimeBeans.isEmpty()) {
                extra = sceneTimeBeans.get(0).getExtra();
            } else {
                extra = null;
            }
            // The same timestamp goes into the extra and the row, so both show one refresh moment.
            long currentTimestamp = System.currentTimeMillis();
            List<PoiTriggerBean> triggerPoiTypes = triggerInfo.getTriggerList(packagePoiTypes.get(packageName));
            String newExtra = PoiNotifyExtraUtil
                    .getNewExtraForIn(extra, triggerPoiTypes, currentTimestamp);
            SceneTimeDaoHelper.insertOrUpdateValueCache(sceneId, newExtra, currentTimestamp);
        }
    }

    /**
     * Refresh the scene times by outline scene.
     *
     * @param sceneTimeBeans  scene time info
     * @param packagePoiTypes the packages which need to be broadcast
     *                        and the poiType that has entered within the packages.
     */
    public static void refreshSceneTimesForOut(List<SceneTimeBean> sceneTimeBeans,
            Map<String, Set<String>> packagePoiTypes) {
        if (PoiNotifyExtraUtil.isCollectionEmpty(sceneTimeBeans)
                || PoiNotifyExtraUtil.isMapEmpty(packagePoiTypes)) {
            Logger.info(TAG, "params are empty, no need refresh scene time for out");
            return;
        }

        // A fresh timestamp is taken per bean, so rows updated in one call can differ by a few
        // milliseconds.
        sceneTimeBeans.forEach(bean -> {
            long currentTimestamp = System.currentTimeMillis();
            String newExtra = PoiNotifyExtraUtil
                    .getNewExtraForOut(bean.getExtra(), packagePoiTypes, currentTimestamp)
                    .orElse(null);

            // An empty result means no scene params remain or the extra could not be parsed, and
            // the row is deleted instead of kept empty.
            if (newExtra == null) {
                SceneTimeDaoHelper.removeSceneIdFromTable(bean.getSceneId());
            } else {
                SceneTimeDaoHelper.insertOrUpdateValueCache(bean.getSceneId(), newExtra, currentTimestamp);
            }
        });
    }

    /**
     * Delete the scene time records of all given scenes.
     *
     * @param sceneList task information collection
     */
    public static void deleteAllSceneTimeRecord(List<SceneTimeBean> sceneList) {
        if (PoiNotifyExtraUtil.isCollectionEmpty(sceneList)) {
            Logger.info(TAG, "sceneTimeBeans is empty, no need delete");
            return;
        }

        sceneList.forEach(sceneTimeBean -> SceneTimeDaoHelper.removeSceneIdFromTable(sceneTimeBean.getSceneId()));
    }

    /**
     * Parse packName from extras in notifyParam.
     *
     * @param extra scene extra
     * @return The packName of inline package.
     */
    private static Optional<String> getPackageFromNotifyParams(String extra) {
        return JsonUtils
                .jsonToBean(extra, NotifyParams.class)
                .map(NotifyParams::getPackageName);
    }

    /**
     * Recovers package names from ids built as "sceneId&package"; duplicates collapse in the set.
     */
    public static Set<String> getPackagesFromSceneTimes(List<SceneTimeBean> sceneTimeBeans) {
        if (PoiNotifyExtraUtil.isCollectionEmpty(sceneTimeBeans)) {
            Logger.warn(TAG, "sceneTimeBeans is empty when parse packageName");
            return new HashSet<>(0);
        }
        return sceneTimeBeans
                .stream()
                .map(sceneTimeBean -> {
                    String sceneId = sceneTimeBean.getSceneId();
                    // Everything after the first "&" is taken; an id without "&" gives indexOf -1,
                    // so the whole id comes back. For "12&com.x" the result is "com.x".
                    return sceneId.substring(sceneId.indexOf(PACKAGE_PREFIX) + 1);
                })
                .collect(Collectors.toSet());
    }

    /**
     * Generate scene id for table by package state.
     *
     * @param bean    the basic info of scene registration
     * @param pkgName the package name
     * @return the scene id
     */
    private static String generatePackageSceneId(SceneRegisterBean bean, String pkgName) {
        // Format "sceneId&package", which getPackagesFromSceneTimes splits on the first "&".
        return bean.getSceneId() + PACKAGE_PREFIX + pkgName;
    }

    /**
     * Get the traditional default subscribe rule register info.
     *
     * @param inPackageName the package that has entered geofence
     * @return map of default subscribe rule register info for package.
     */
    public static Map<String, SceneRegisterBean> getDefaultSubRuleRegisterMap(String inPackageName) {
        List<SceneRegisterBean> registeredList = SceneRegisterDao.getRegisteredRules(inPackageName, null);
        if (registeredList == null || registeredList.isEmpty()) {
            return new HashMap<>(0);
        }

        Map<String, SceneRegisterBean> registerBeanMap = new HashMap<>();
        // Keeps plain scenes and only the default sub rule "#1", and only of type "subscribe". If
        // two beans map to the same package, the later one in the list wins.
        registeredList
                .stream()
                .filter(bean -> (isRegisteredAsScene(bean.getSceneId()) || isValidSubRule(bean.getSceneId()))
                        && "subscribe".equals(bean.getRegType()))
                .forEach(bean -> getPackageFromNotifyParams(bean.getNotifyParams())
                        .ifPresent(packageName -> {
                            // Beans whose notify params carry no package are dropped, as an empty
                            // key could not be matched to a package.
                            if (!TextUtils.isEmpty(packageName)) {
                                registerBeanMap.put(packageName, bean);
                            }
                        }));
        return registerBeanMap;
    }

    /**
     * A scene id without "#" counts as a plain scene registration.
     */
    private static boolean isRegisteredAsScene(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return false;
        }
        return !sceneId.contains(SUB_RULE_PREFIX);
    }

    /**
     * True only when the text after the first "#" is exactly "1", e.g. "abc#1"; "abc#12" and
     * "abc#" are rejected.
     */
    private static boolean isValidSubRule(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return false;
        }
        if (sceneId.contains(SUB_RULE_PREFIX)
                && DEFAULT_SUB_RULE_ID.equals(sceneId.substring(sceneId.indexOf("#") + 1))) {
            return true;
        }
        return false;
    }

    /**
     * Get notify package register info from package register map and package name set.
     *
     * @param packageRegMap   package register map
     * @param packageNameSet  package name set
     * @param isSubscribeRule whether to get geofence notify package info
     * @return the list of register info of package which registered for geofence
     */
    public static List<SceneRegisterBean> getNotifyRegisterResults(
            Map<String, SceneRegisterBean> packageRegMap, Set<String> packageNameSet, boolean isSubscribeRule) {
        if (PoiNotifyExtraUtil.isMapEmpty(packageRegMap) || PoiNotifyExtraUtil.isCollectionEmpty(packageNameSet)) {
            Logger.info(TAG, "registerBeanMap or notifyPackages is empty");
            return new ArrayList<>(0);
        }

        // A package is kept only if it is in packageNameSet and its scene id kind matches the
        // flag: ids with "#" when isSubscribeRule is true, ids without "#" otherwise.
        return packageRegMap.keySet().stream()
                .filter(entry -> {
                    if (!packageNameSet.contains(entry)) {
                        return false;
                    }
                    SceneRegisterBean bean = packageRegMap.get(entry);
                    String sceneId = bean.getSceneId();
                    // Registrations with no scene id fit neither kind and are skipped.
                    if (TextUtils.isEmpty(sceneId)) {
                        return false;
                    }
                    boolean isSubRule = sceneId.contains(SUB_RULE_PREFIX);
                    if (isSubscribeRule) {
                        return isSubRule;
                    } else {
                        return !isSubRule;
                    }
                })
                .map(packageRegMap::get)
                .collect(Collectors.toList());
    }

    /**
     * Get current poi subscribe interceptor by poiType.
     *
     * @param poiType poi type
     * @return interceptors need to take
     */
    public static List<String> getInterceptors(String poiType) {
        if (TextUtils.isEmpty(poiType)) {
            Logger.warn(TAG, "poiType is empty for get interceptors");
            return new ArrayList<>(0);
        }
        JsonArray poiRulesIns = PoiSubscribeParamAs.getSubscribeParam()
                .map(PoiSubscribeParam::getPoiRuleIns)
                .orElse(new JsonArray());
        // An absent subscribe param falls back to an empty array, so it ends here with no
        // interceptors.
        if (poiRulesIns.isEmpty()) {
            Logger.warn(TAG, "poiRulesIns is empty");
            return new ArrayList<>(0);
        }
        // Entries that are not objects are skipped; the first entry whose "poiType" matches wins,
        // and later duplicates are ignored.
        for (JsonElement element : poiRulesIns) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonElement poiTypeElement = element.getAsJsonObject().get("poiType");
            // getAsString throws if "poiType" is an object or array, which aborts the lookup.
            String currentPoiType = poiTypeElement != null ? poiTypeElement.getAsString() : null;
            if (poiType.equals(currentPoiType)) {
                return jsonElement2List(element.getAsJsonObject().get("interceptors"));
            }
        }
        return new ArrayList<>(0);
    }

    private static List<String> jsonElement2List(JsonElement json) {
        if (json == null || !json.isJsonArray()) {
            return new ArrayList<>(0);
        }
        List<String> interceptorList = new ArrayList<>();
        // Each element must be a primitive, since getAsString throws on nested objects or arrays.
        for (JsonElement jsonElement : json.getAsJsonArray()) {
            interceptorList.add(jsonElement.getAsString());
        }
        return interceptorList;
    }
}
