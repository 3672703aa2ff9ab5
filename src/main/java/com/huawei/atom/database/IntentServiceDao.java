/*
 * Answers lookups over the intent, scene and service data held in cache components taken from the
 * shared Container, chaining them where a table only links ids: service to intent-service rows to
 * intents, package to services to intent ids, and scene to intent priorities or service ids. The
 * methods are static and keep no state. Blank input gets a warning and an empty result. A failed
 * lookup is mostly turned into an empty list, map, set, Optional or string instead of an
 * exception.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.IntentService;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.SceneIntent;
import com.huawei.atom.data.Service;
import com.huawei.atom.data.ServicePriority;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dao layer class, queries intent, scene and service data from the caches.
 */
public class IntentServiceDao {
    private static final String TAG = "IntentServiceDao";

    /**
     * Private, so the class is used only through its static methods.
     */
    private IntentServiceDao() {
    }

    /**
     * Collects the package name of each cached service into a set, so services sharing a package
     * yield one entry, and an empty or null list gives an empty set. Only
     * IntelligenceRuntimeException is caught here, so any other exception from the cache reaches
     * the caller.
     */
    public static Set<String> queryAllServicePackageNames() {
        try {
            List<Service> serviceList = Container.getInstance().getComponentByClass(ServiceCache.class).queryAll();
            return serviceList == null || serviceList.isEmpty() ?
                    new HashSet<>(0) : serviceList.stream().map(Service::getPackageName).collect(Collectors.toSet());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "queryAllServicePackageNames Error!");
            return new HashSet<>(0);
        }
    }

    /**
     * Resolves a service to its intents in two steps: first the intent-service link rows whose
     * service_id matches, then each linked intent id through queryIntentData(String). The result
     * holds one entry per link row, in link order. An id with no cached intent adds null rather
     * than being skipped, so callers must handle null elements; for example, links to I1 and I9
     * where only I1 is cached give [I1, null].
     */
    public static List<Intent> queryIntentByService(Service service) {
        if (service == null) {
            Logger.warn(TAG, "service is null");
            return new ArrayList<>(0);
        }
        String serviceId = service.getServiceId();

        if (TextUtils.isEmpty(service.getServiceId())) {
            Logger.warn(TAG, "service id empty");
            return new ArrayList<>(0);
        }

        try {
            List<IntentService> intentServicesLists = Container.getInstance().getComponentByClass(IntentServiceCache.class).querySome(
                    "service_id", serviceId);
            if (intentServicesLists == null || intentServicesLists.isEmpty()) {
                Logger.warn(TAG, "intentServicesLists id empty");
                return new ArrayList<>(0);
            }

            List<String> intentIdLists = intentServicesLists.stream()
                    .map(IntentService::getIntentId)
                    .collect(Collectors.toList());
            List<Intent> intents = new ArrayList<>(0);
            for (String intentId : intentIdLists) {
                intents.add(queryIntentData(intentId).isPresent()
                        ? queryIntentData(intentId).get()
                        : null);
            }
            return intents;
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentByService Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Maps a package name to the intent ids of every service registered under it, as one flat
     * list: first the services with that package, then the link rows for each service id. Ids are
     * not deduplicated, so an intent linked to two services of the package appears twice. A null
     * result from querySome throws inside the loop, and the catch then returns an empty list for
     * the whole package, dropping ids already gathered.
     */
    public static List<String> queryIntentByServicePackage(String servicePackageName) {
        if (TextUtils.isEmpty(servicePackageName)) {
            Logger.warn(TAG, "package name is empty");
            return new ArrayList<>(0);
        }

        try {
            List<Service> serviceList =
                    Container.getInstance().getComponentByClass(ServiceCache.class).queryByPackageName(servicePackageName);
            if (serviceList == null || serviceList.isEmpty()) {
                return new ArrayList<>(0);
            }
            List<String> serviceIdLists = serviceList.stream()
                    .map(Service::getServiceId)
                    .collect(Collectors.toList());
            List<String> intentIdLists = new ArrayList<>(0);
            for (String serviceId : serviceIdLists) {
                intentIdLists.addAll(Container.getInstance().getComponentByClass(IntentServiceCache.class).querySome(
                        "service_id", serviceId)
                        .stream()
                        .map(IntentService::getIntentId)
                        .collect(Collectors.toList()));
            }
            return intentIdLists;
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentByServicePackage Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Looks up an intent by id and returns only the first matching cached entry; a blank id, no
     * match or any exception gives an empty Optional. The list overload further down calls this
     * once per id.
     */
    public static Optional<Intent> queryIntentData(String intentId) {
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "service id should not be empty");
            return Optional.empty();
        }

        try {
            List<Intent> intentList = Container.getInstance().getComponentByClass(IntentCache.class).queryByIntentId(intentId);
            return intentList == null || intentList.isEmpty() ? Optional.empty() : Optional.of(intentList.get(0));
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentData Error!");
            return Optional.empty();
        }
    }

    /**
     * Selects link rows whose column named by key equals value and returns their intent ids in row
     * order, with duplicates kept; key is passed on as a column name, as queryIntentByService does
     * with "service_id".
     */
    public static List<String> queryIntentIdBySomeFromIntentService(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "queryIntentIdBySomeFromIntentService column and value should not be empty");
            return new ArrayList<>(0);
        }

        try {
            List<IntentService> intentServiceList = Container.getInstance().getComponentByClass(IntentServiceCache.class).querySome(key, value);
            return intentServiceList == null || intentServiceList.isEmpty() ?
                    new ArrayList<>(0) : intentServiceList.stream().map(IntentService::getIntentId)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentIdBySomeFromIntentService Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Same pattern as the intent-service variant, but over the scene-intent link rows.
     */
    public static List<String> queryIntentIdBySomeFromSceneIntent(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "queryIntentIdBySomeFromSceneIntent column and value should not be empty");
            return new ArrayList<>(0);
        }

        try {
            List<SceneIntent> sceneIntentList = Container.getInstance().getComponentByClass(SceneIntentCache.class).querySome(key, value);
            return sceneIntentList == null || sceneIntentList.isEmpty() ?
                    new ArrayList<>(0) : sceneIntentList.stream().map(SceneIntent::getIntentId)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentIdBySomeFromSceneIntent Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Builds an intent id to priority map from the scene's scene-intent rows, pre-sized to the row
     * count. When two rows share an intent id, HashMap.put keeps the later row's priority; for
     * example, rows (I1, 3) then (I1, 5) map I1 to 5.
     */
    public static Map<String, Integer> queryIntentPriorityByScene(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryIntentPriorityByScene: service id is empty");
            return new HashMap<>(0);
        }

        try {
            List<SceneIntent> intentList = Container.getInstance().getComponentByClass(SceneIntentCache.class).queryBySceneId(sceneId);
            if (intentList == null || intentList.isEmpty()) {
                Logger.warn(TAG, "queryIntentPriorityByScene: no result or somthing to wrong");
                return new HashMap<>(0);
            }
            Map<String, Integer> intentPriority = new HashMap<>(intentList.size());
            intentList.forEach(entry -> intentPriority.put(entry.getIntentId(), entry.getPriority()));
            return intentPriority;
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentPriorityByScene Error!");
            return new HashMap<>(0);
        }
    }

    /**
     * Returns the first cached scene with this id, or empty on a blank id, no match or an
     * exception.
     */
    public static Optional<Scene> querySceneData(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "service id is empty");
            return Optional.empty();
        }

        try {
            List<Scene> sceneList = Container.getInstance().getComponentByClass(SceneCache.class).queryBySceneId(sceneId);
            return sceneList == null || sceneList.isEmpty() ?
                    Optional.empty() : Optional.of(sceneList.get(0));
        } catch (Exception e) {
            Logger.error(TAG, "querySceneData Error!");
            return Optional.empty();
        }
    }

    /**
     * When no service matches, an empty Optional is returned. A null list throws and is
     * caught, giving empty.
     */
    public static Optional<Service> queryServiceData(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            Logger.warn(TAG, "queryServiceData: service id is empty");
            return Optional.empty();
        }

        try {
            List<Service> serviceList = Container.getInstance().getComponentByClass(ServiceCache.class).queryByServiceId(serviceId);
            return serviceList.isEmpty() ? Optional.empty() : Optional.of(serviceList.get(0));
        } catch (Exception e) {
            Logger.error(TAG, "queryServiceData Error!");
            return Optional.empty();
        }
    }

    /**
     * Returns the cache's list as it comes back; only blank input and exceptions are replaced by
     * an empty list.
     */
    public static List<Service> queryServiceDataByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "queryServiceData: service id is empty");
            return new ArrayList<>(0);
        }

        try {
            return Container.getInstance().getComponentByClass(ServiceCache.class).queryByPackageName(packageName);
        } catch (Exception e) {
            Logger.error(TAG, "queryServiceDataByPackageName Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * column is handed to the cache's queryBySome as the column name, and value as the value to
     * match.
     */
    public static List<Service> queryServiceDataWithSomeColumn(String column, String value) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "queryServiceDataWithSomeColumn column and value should not be empty");
            return new ArrayList<>(0);
        }

        try {
            return Container.getInstance().getComponentByClass(ServiceCache.class).queryBySome(column, value);
        } catch (Exception e) {
            Logger.error(TAG, "queryServiceDataWithSomeColumn Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Calls queryBySome(value, defaultEmptyValue), so value acts as the column and
     * defaultEmptyValue as the value to match. The first match's service id is returned only when
     * tableName is "tbl_sys_service" and packageName equals "service_id". Every other path returns
     * the empty string, including no match, another table name or an exception. value and
     * packageName are not checked for emptiness here.
     */
    public static String queryServiceId(String value, String defaultEmptyValue, String tableName, String packageName) {
        if (TextUtils.isEmpty(defaultEmptyValue) || TextUtils.isEmpty(tableName)) {
            Logger.warn(TAG, "service id or table name is empty");
            return "";
        }

        if (tableName.equals("tbl_sys_service")) {
            try {
                List<Service> serviceList = Container.getInstance().getComponentByClass(ServiceCache.class).queryBySome(value, defaultEmptyValue);
                if (!serviceList.isEmpty() && "service_id".equals(packageName)) {
                    return serviceList
                            .stream()
                            .map(service -> service.getServiceId())
                            .collect(Collectors.toList())
                            .get(0);
                }
            } catch (Exception e) {
                Logger.error(TAG, "queryServiceId Error!");
            }
        }
        return "";
    }

    /**
     * Returns the service ids of the scene's service-priority rows in the order the cache gives
     * them; the priorities themselves are dropped.
     */
    public static List<String> queryServicesByScene(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryIntentPriorityByScene: sceneId id is empty");
            return new ArrayList<>(0);
        }

        try {
            List<ServicePriority> servicePriorityList = Container.getInstance().getComponentByClass(ServicePriorityCache.class).queryBySceneId(sceneId);
            return servicePriorityList == null || servicePriorityList.isEmpty() ? new ArrayList<>(0) :
                    servicePriorityList.stream().map(ServicePriority::getServiceId).collect(Collectors.toList());
        } catch (Exception e) {
            Logger.error(TAG, "queryServicesByScene Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Resolves every id or none: the first id with no cached intent, including a null or empty id,
     * makes the whole call return an empty list. For example, [I1, I2] with only I1 cached gives
     * [] rather than [I1]. An empty input list gives an empty list; only a null list is rejected
     * up front.
     */
    public static List<Intent> queryIntentData(List<String> intentIdLists) {
        if (intentIdLists == null) {
            Logger.warn(TAG, "intentIdLists id is empty");
            return new ArrayList<>(0);
        }

        try {
            List<Intent> intents = new ArrayList<>(0);
            for (String intentId : intentIdLists) {
                Optional<Intent> intentOpt = queryIntentData(intentId);
                if (!intentOpt.isPresent()) {
                    Logger.warn(TAG, "intentOpt is empty");
                    return new ArrayList<>(0);
                }
                intents.add(intentOpt.get());
            }
            return intents;
        } catch (Exception e) {
            Logger.error(TAG, "queryIntentData Error!");
            return new ArrayList<>(0);
        }
    }
}
