/*
 * Builds, once at construction, two in-memory indexes that map package name and activity name to
 * intent ids. It does this by joining a snapshot of every cached service with every intent-service
 * link row through the service id. The constructor builds the service id to intent ids map first,
 * then maps each grouping of services through it. The two public queries read only these maps, so
 * later cache changes are not seen by an instance; IntentWithCacheHelper drops its instance so
 * that a fresh one gets built.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.huawei.atom.data.IntentService;
import com.huawei.atom.data.Service;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dao layer class, caches intent ids by package name and by activity name.
 */
@DecisionflowImportable
public class IntentWithCacheDao {
    private static final String TAG = "IntentWithCacheDao";

    /**
     * Package name to intent ids; keys are never empty, and each value keeps first-seen order
     * without duplicates.
     */
    private Map<String, LinkedHashSet<String>> packageToIntentMap;
    private Map<String, LinkedHashSet<String>> activityToIntentMap;

    /**
     * Reads the link rows once and shares the resulting service-to-intent map between both index
     * builders.
     */
    IntentWithCacheDao() {
        Map<String, LinkedHashSet<String>> allIntentByServiceIdMap = getIntentIdByServiceIdMap();
        packageToIntentMap = getIntentByPackageMap(allIntentByServiceIdMap);
        activityToIntentMap = getIntentByActivityMap(allIntentByServiceIdMap);
    }

    /**
     * Joins activity to service ids with service id to intent ids, leaving a blank activity name,
     * null included, out of the index. An activity whose services have no link rows still gets an
     * entry, mapped to an empty set.
     */
    private Map<String, LinkedHashSet<String>> getIntentByActivityMap(Map<String, LinkedHashSet<String>>
            allIntentByServiceIdMap) {
        Map<String, LinkedHashSet<String>> serviceIdByActivityMap = getServiceByActivityMap();
        Map<String, LinkedHashSet<String>> intentByActivityMap = new HashMap<>(0);
        for (Map.Entry<String, LinkedHashSet<String>> serviceIdEntry : serviceIdByActivityMap.entrySet()) {
            String activityName = serviceIdEntry.getKey();
            if (TextUtils.isEmpty(activityName)) {
                continue;
            }
            intentByActivityMap.put(activityName, getIntentByServiceId(serviceIdEntry.getValue(),
                    allIntentByServiceIdMap));
        }
        return intentByActivityMap;
    }

    /**
     * For example, services S1 and S2 in package p, with links S1 to I1, S2 to I1 and S2 to I2,
     * give p mapped to {I1, I2}, with I1 kept once.
     */
    private Map<String, LinkedHashSet<String>> getIntentByPackageMap(Map<String, LinkedHashSet<String>>
            allIntentByServiceIdMap) {
        Map<String, LinkedHashSet<String>> serviceIdByPackageMap = getServiceIdByPackageMap();
        Map<String, LinkedHashSet<String>> intentByPackageMap = new HashMap<>(0);
        for (Map.Entry<String, LinkedHashSet<String>> serviceIdEntry : serviceIdByPackageMap.entrySet()) {
            String packageName = serviceIdEntry.getKey();
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            intentByPackageMap.put(packageName, getIntentByServiceId(serviceIdEntry.getValue(),
                    allIntentByServiceIdMap));
        }
        return intentByPackageMap;
    }

    /**
     * Unions the intent ids of the given services in service order; service ids with no link rows
     * add nothing, through the Optional.
     */
    private LinkedHashSet<String> getIntentByServiceId(LinkedHashSet<String> serviceIds,
            Map<String, LinkedHashSet<String>> allIntentByServiceIdMap) {
        LinkedHashSet<String> intentIds = new LinkedHashSet<>(0);
        for (String serviceId : serviceIds) {
            Optional.ofNullable(allIntentByServiceIdMap.get(serviceId)).ifPresent(intentIds::addAll);
        }
        return intentIds;
    }

    /**
     * Groups link rows by service id; the LinkedHashSet keeps the row order of queryAll and drops
     * a repeated intent id for the same service.
     */
    private Map<String, LinkedHashSet<String>> getIntentIdByServiceIdMap() {
        List<IntentService> intentServiceList = Container.getInstance().getComponentByClass(IntentServiceCache.class).queryAll();
        Map<String, LinkedHashSet<String>> serviceIdToIntent = new HashMap<>(intentServiceList.size());
        for (IntentService intentService : intentServiceList) {
            if (serviceIdToIntent.containsKey(intentService.getServiceId())) {
                LinkedHashSet<String> intentIds = serviceIdToIntent.get(intentService.getServiceId());
                intentIds.add(intentService.getIntentId());
            } else {
                serviceIdToIntent.put(intentService.getServiceId(),
                        new LinkedHashSet<>(Collections.singletonList(intentService.getIntentId())));
            }
        }
        return serviceIdToIntent;
    }

    /**
     * Groups service ids by activity name; HashMap accepts a null activity name as one key, which
     * getIntentByActivityMap then skips.
     */
    private Map<String, LinkedHashSet<String>> getServiceByActivityMap() {
        List<Service> serviceList = Container.getInstance().getComponentByClass(ServiceCache.class).queryAll();
        Map<String, LinkedHashSet<String>> activityToService = new HashMap<>(serviceList.size());
        for (Service service : serviceList) {
            if (activityToService.containsKey(service.getActivityName())) {
                LinkedHashSet<String> packageName = activityToService.get(service.getActivityName());
                packageName.add(service.getServiceId());
            } else {
                activityToService.put(service.getActivityName(), new LinkedHashSet<>(Collections.singletonList(
                        service.getServiceId())));
            }
        }
        return activityToService;
    }

    private Map<String, LinkedHashSet<String>> getServiceIdByPackageMap() {
        List<Service> intentServiceList = Container.getInstance().getComponentByClass(ServiceCache.class).queryAll();
        Map<String, LinkedHashSet<String>> packageToService = new HashMap<>(intentServiceList.size());
        for (Service intentService : intentServiceList) {
            if (packageToService.containsKey(intentService.getPackageName())) {
                LinkedHashSet<String> packageName = packageToService.get(intentService.getPackageName());
                packageName.add(intentService.getServiceId());
            } else {
                packageToService.put(intentService.getPackageName(), new LinkedHashSet<>(Collections.singletonList(
                        intentService.getServiceId())));
            }
        }
        return packageToService;
    }

    /**
     * Unions the intents of each named activity in list order, and unknown names add nothing. A
     * null list yields the immutable empty set; any other input yields a new mutable set.
     */
    public Set<String> queryIntentsByActivityWithCache(List<String> activityNames) {
        if (activityNames == null) {
            Logger.warn(TAG, "queryIntentsByPackageWithCache: intents is null");
            return Collections.emptySet();
        }
        Set<String> intentSet = new LinkedHashSet<>();
        for (String activityName : activityNames) {
            Optional.ofNullable(activityToIntentMap.get(activityName)).ifPresent(intentSet::addAll);
        }
        return intentSet;
    }

    /**
     * Each entry of intents is looked up as a package name, not an intent id. The LinkedHashSet
     * keeps each id once, in first-seen order; for example, [p, q] with p mapped to {I1, I2} and q
     * mapped to {I2, I3} gives {I1, I2, I3}.
     */
    @DecisionflowImportable
    public Set<String> queryIntentsByPackageWithCache(List<String> intents) {
        if (intents == null) {
            Logger.warn(TAG, "queryIntentsByPackageWithCache: intents is null");
            return Collections.emptySet();
        }
        Set<String> result = new LinkedHashSet<>();
        for (String intent : intents) {
            Optional.ofNullable(packageToIntentMap.get(intent)).ifPresent(result::addAll);
            if (packageToIntentMap.containsKey(intent)) {
                result.addAll(packageToIntentMap.get(intent));
            }
        }
        return result;
    }
}
