/*
 * Static entry point to the weekday habit table, backed by the AppUsageHabitualWeekDayCache
 * component, which is looked up from the Container once at class initialization. Every public call
 * is forwarded to it. refresh replaces one service type's rows by deleting them and then inserting
 * each bean of the new list. queryByDayOfWeek unwraps the cache's Optional into a plain list.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualWeekDayBean;
import com.huawei.recommendsystem.entity.ServiceType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AppUsageHabitualWeekDayDao {
    private static final String logTag = "AppUsageHabitualWeekDayDao";

    /**
     * Resolved once during class initialization and shared by all the static methods.
     */
    private static final AppUsageHabitualWeekDayCache cache = lookupCache();

    private AppUsageHabitualWeekDayDao() {}

    /**
     * Each bean is inserted separately; the cache logs and skips a bean whose insert fails.
     */
    private static void insertAll(List<AppUsageHabitualWeekDayBean> beanList) {
        beanList.forEach(cache::insertBean);
    }

    public static void deleteAll() {
        cache.deleteAll();
    }

    private static void deleteByServiceType(ServiceType serviceType) {
        cache.deleteByServiceType(serviceType);
    }

    private static AppUsageHabitualWeekDayCache lookupCache() {
        return Container.getInstance().getComponent(AppUsageHabitualWeekDayCache.class);
    }

    public static List<AppUsageHabitualWeekDayBean> queryByDayOfWeek(
            ServiceType serviceType, int dayOfWeek) {
        // The cache returns an empty Optional for a null type, a day of 0 or below, or a failed
        // query. orElse turns each of these into an empty list, so callers see the same result as
        // a query that matched no rows.
        Optional<List<AppUsageHabitualWeekDayBean>> weekDayBeanList = cache.queryByDayOfWeek(serviceType, dayOfWeek);
        return weekDayBeanList.orElse(Collections.emptyList());
    }

    public static void refresh(ServiceType serviceType, List<AppUsageHabitualWeekDayBean> beanList) {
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
