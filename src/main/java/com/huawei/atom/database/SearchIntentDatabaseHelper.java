/*
 * Static lookups that turn scene ids, service ids, service types and package names into Intent,
 * Service and Scene records via IntentServiceDao. Most methods first query matching ids, then
 * fetch each record one by one, dropping any whose Optional is empty. Several of these dedupe ids
 * in a LinkedHashSet to keep first-seen order. Null or empty input usually logs a warning and
 * returns an empty immutable collection. Some methods lock on the class monitor and others do not.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.Service;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Intent key value映射
 *
 */
@DecisionflowImportable
public class SearchIntentDatabaseHelper {
    private static final String TAG = "SearchIntentDatabaseHelper";

    /**
     * A zero initial capacity; every list, set and map grows as results are added.
     */
    private static final int INIT_SIZE = 0;

    private SearchIntentDatabaseHelper() {
    }

    /**
     * 通过场景id列表找到各场景的intent
     *
     * @param sceneIds 场景id列表
     * @return 场景id与意图列表的映射
     */
    @DecisionflowImportable
    public static synchronized Map<String, List<Intent>> getIntentBySceneUsual(List<String> sceneIds) {
        // Duplicate ids collapse into one map key. Empty ids map to an empty list through the
        // String overload.
        if (sceneIds == null) {
            Logger.warn(TAG, "input scene is null");
            return Collections.emptyMap();
        }
        Map<String, List<Intent>> sceneIntents = new HashMap<>(INIT_SIZE);
        for (String sceneId : sceneIds) {
            sceneIntents.put(sceneId, getIntentBySceneUsual(sceneId));
        }
        return sceneIntents;
    }

    /**
     * 通过serviceId找到intent
     *
     * @param serviceId 服务id
     * @return 意图列表
     */
    public static synchronized List<Intent> getIntentByServiceIdUsual(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            Logger.warn(TAG, "getIntentByServiceUsual: serviceId is null");
            return Collections.emptyList();
        }
        // Intent ids are matched on the "service_id" column, and each intent is fetched
        // separately; ids without data are skipped.
        List<String> intentIds = IntentServiceDao.queryIntentIdBySomeFromIntentService("service_id", serviceId);
        List<Intent> intents = new ArrayList<>(INIT_SIZE);
        for (String intentId : intentIds) {
            IntentServiceDao.queryIntentData(intentId).ifPresent(intents::add);
        }
        return intents;
    }

    /**
     * 通过场景找到intent
     *
     * @param scene 场景
     * @return 意图列表
     */
    @DecisionflowImportable
    public static synchronized List<Intent> getIntentBySceneUsual(Scene scene) {
        // Only a null scene is rejected. Its id goes to the query without the empty check that the
        // String overload applies.
        if (scene == null) {
            Logger.warn(TAG, "input scene is null");
            return Collections.emptyList();
        }
        List<Intent> intents = new ArrayList<>(INIT_SIZE);
        final String sceneId = scene.getSceneId();
        // The set drops repeated intent ids, so each intent appears once, in query order.
        Set<String> itemIntentIds = new LinkedHashSet<>(INIT_SIZE);
        itemIntentIds.addAll(
            IntentServiceDao.queryIntentIdBySomeFromSceneIntent("scene_id", sceneId));
        for (String intentId : itemIntentIds) {
            IntentServiceDao.queryIntentData(intentId).ifPresent(intents::add);
        }
        return intents;
    }

    /**
     * Fetches every service of the type, drops null entries, and keeps those whose ability name
     * appears in the list. An empty type or list gives an empty result.
     */
    public static List<Service> getServicesByServiceTypeAndAbilityName(String serviceType,
        List<String> abilityNames) {
        if (TextUtils.isEmpty(serviceType) || abilityNames == null || abilityNames.isEmpty()) {
            Logger.warn(TAG, "input serviceType or abilityNames is null");
            return Collections.emptyList();
        }
        return IntentServiceDao.queryServiceDataWithSomeColumn("service_type", serviceType).stream()
            .filter(Objects::nonNull)
            .filter(service -> abilityNames.contains(service.getAbilityName()))
            .collect(Collectors.toList());
    }

    /**
     * Same pattern as the ability-name lookup, but matched on activity name.
     */
    public static List<Service> getServicesByServiceTypeAndActivityName(String serviceType,
            List<String> activityNames) {
        if (TextUtils.isEmpty(serviceType) || activityNames == null || activityNames.isEmpty()) {
            Logger.warn(TAG, "input serviceType or activityNames is null");
            return Collections.emptyList();
        }
        return IntentServiceDao.queryServiceDataWithSomeColumn("service_type", serviceType).stream()
                .filter(Objects::nonNull)
                .filter(service -> activityNames.contains(service.getActivityName()))
                .collect(Collectors.toList());
    }

    /**
     * 通过场景找到intent
     *
     * @param sceneId sceneId
     * @return 意图列表
     */
    @DecisionflowImportable
    public static synchronized List<Intent> getIntentBySceneUsual(String sceneId) {
        // Null or empty ids return an empty immutable list rather than querying.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "getIntentBySceneUsual: input scene is null");
            return Collections.emptyList();
        }
        List<Intent> intents = new ArrayList<>(INIT_SIZE);
        Set<String> itemIntentIds = new LinkedHashSet<>(INIT_SIZE);
        // Deduping the ids means an intent linked to the scene more than once is fetched only
        // once.
        itemIntentIds.addAll(
            IntentServiceDao.queryIntentIdBySomeFromSceneIntent("scene_id", sceneId));
        for (String intentId : itemIntentIds) {
            IntentServiceDao.queryIntentData(intentId).ifPresent(intents::add);
        }
        return intents;
    }

    /**
     * 通过服务包名找到intent
     *
     * @param usualIntents  服务包名列表
     * @return 意图列表
     */
    public static synchronized List<Intent> getIntentByServicePackageUsual(List<String> usualIntents) {
        if (usualIntents == null) {
            Logger.warn(TAG, "input services is null");
            return Collections.emptyList();
        }
        // Intent ids from all packages go into one ordered set, so an intent shared by two
        // packages is returned once. A null list returns empty, but an empty list reaches the loop
        // and yields an empty result.
        Set<String> intentPackageSet = new LinkedHashSet<>(INIT_SIZE);
        for (String packageName : usualIntents) {
            intentPackageSet.addAll(IntentServiceDao.queryIntentByServicePackage(packageName));
        }
        final List<Intent> itemIntents = new ArrayList<>(INIT_SIZE);
        for (String intent : intentPackageSet) {
            IntentServiceDao.queryIntentData(intent).ifPresent(itemIntents::add);
        }
        return itemIntents;
    }

    /**
     * 通过场景id查找对应的服务
     *
     * @param servicePackages 场景id列表
     * @return 服务列表
     */
    public static List<String> getServicesBySceneId(List<String> servicePackages) {
        if (servicePackages == null || servicePackages.isEmpty()) {
            Logger.warn(TAG, "getServicesBySceneId: input services is null");
            return Collections.emptyList();
        }
        List<String> servicePackageResult = new ArrayList<>(INIT_SIZE);
        // Each element is passed to `queryServicesByScene`, and results are concatenated without
        // removing duplicates.
        for (String servicePackage : servicePackages) {
            servicePackageResult.addAll(IntentServiceDao.queryServicesByScene(servicePackage));
        }
        return servicePackageResult;
    }

    /**
     * 通过serviceId找到service data
     *
     * @param serviceIds 服务id列表
     * @return 服务列表
     */
    public static List<Service> getServicesByServiceId(List<String> serviceIds) {
        if (serviceIds == null || serviceIds.isEmpty()) {
            Logger.warn(TAG, "getServicesByServiceId: input services is null");
            return Collections.emptyList();
        }
        List<Service> serviceResult = new ArrayList<>(INIT_SIZE);
        // Service ids with no stored data are skipped, so the result can be shorter than the
        // input.
        for (String serviceId : serviceIds) {
            IntentServiceDao.queryServiceData(serviceId).ifPresent(serviceResult::add);
        }
        return serviceResult;
    }

    public static List<Service> getServicesByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "getServicesByPackageName: input services is null");
            return Collections.emptyList();
        }
        // Delegates directly; the list comes from the DAO as returned.
        return IntentServiceDao.queryServiceDataByPackageName(packageName);
    }

    /**
     * 通过sceneId获得scene信息
     *
     * @param sceneId 场景id
     * @return 场景信息
     */
    @DecisionflowImportable
    public static synchronized Optional<Scene> getSceneBySceneId(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "getIntentBySceneUsual: input scene is null");
            return Optional.empty();
        }
        // An empty id returns an empty Optional without querying.
        return IntentServiceDao.querySceneData(sceneId);
    }

    /**
     * 从servicetable中查找服务id
     *
     * @param columnName 列名
     * @param value 值
     * @param conditionColumn 条件字段
     * @param conditionValue 条件值
     * @return 服务id
     */
    public static String queryServiceIdFromServiceTable(String columnName, String value, String conditionColumn,
        String conditionValue) {
        // Empty arguments are only logged; the query below still runs with them.
        if (TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value) ||
                TextUtils.isEmpty(conditionColumn) || TextUtils.isEmpty(conditionValue)) {
            Logger.warn(TAG, "columns or queryId or tableName or targetId is null");
        }
        return IntentServiceDao.queryServiceId(columnName, value, conditionColumn, conditionValue);
    }
}
