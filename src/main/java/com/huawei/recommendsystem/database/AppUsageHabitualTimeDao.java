/*
 * Static entry point to the habitual-time table, backed by the AppUsageHabitualTimeCache
 * component, which is looked up from the Container once at class initialization. Every public call
 * is forwarded to it. refresh replaces one service type's rows by deleting them and then inserting
 * each bean of the new list. queryHabitualTime hands back the cache's Optional unchanged, so
 * callers can tell a failed or rejected query, which gives an empty Optional, from one that found
 * nothing, which gives an Optional holding an empty list.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualTimeBean;
import com.huawei.recommendsystem.entity.ServiceType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AppUsageHabitualTimeDao {
    private static final String logTag = "AppUsageHabitualTimeDao";

    /**
     * Resolved once during class initialization and shared by all the static methods.
     */
    private static final AppUsageHabitualTimeCache cache = lookupCache();

    private AppUsageHabitualTimeDao() {}

    /**
     * Each bean is inserted separately; the cache logs and skips a bean whose insert fails, so the
     * rest still go in.
     */
    private static void insertAll(List<AppUsageHabitualTimeBean> beanList) {
        beanList.forEach(cache::insertBean);
    }

    public static void deleteAll() {
        cache.deleteAll();
    }

    private static void deleteByServiceType(ServiceType serviceType) {
        cache.deleteByServiceType(serviceType);
    }

    private static AppUsageHabitualTimeCache lookupCache() {
        return Container.getInstance().getComponent(AppUsageHabitualTimeCache.class);
    }

    public static Optional<List<AppUsageHabitualTimeBean>> queryHabitualTime(
            ServiceType serviceType, List<String> intervals) {
        return cache.queryHabitualTime(serviceType, intervals);
    }

    public static void refresh(ServiceType serviceType, List<AppUsageHabitualTimeBean> beanList) {
        if (Objects.isNull(serviceType)) {
            Logger.warn(logTag, "Refresh DB Failed, serviceType is null");
            return;
        }
        // Returning here, before the delete, keeps the type's current rows when no replacement
        // list is given.
        if (Objects.isNull(beanList) || beanList.isEmpty()) {
            Logger.warn(logTag, "Refresh DB Failed, serviceType: %s", serviceType);
            return;
        }
        Logger.debug(logTag, "Refresh size: %d serviceType: %s", beanList.size(), serviceType);
        // Deleting before inserting keeps rows from an earlier refresh of this type out of the new
        // set.
        deleteByServiceType(serviceType);
        insertAll(beanList);
    }
}
