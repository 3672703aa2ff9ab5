/*
 * Static facade over the container-registered AppUsageCountCache component, which is looked up
 * once when this class is initialized. Every public call is forwarded to that component. refresh
 * replaces the stored rows of one service type: it deletes that type's rows, then inserts each
 * bean of the new list one at a time. Reads go straight through queryByServiceType.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.AppUsageCountBean;
import com.huawei.recommendsystem.entity.ServiceType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AppUsageCountDao {
    private static final String logTag = "AppUsageCountDao";

    /**
     * Resolved during class initialization, so every later call reuses the same instance.
     */
    private static final AppUsageCountCache cache = lookupCache();

    private AppUsageCountDao() {}

    private static void insertAll(List<AppUsageCountBean> beanList) {
        beanList.forEach(cache::insertBean);
    }

    public static void deleteAll() {
        cache.deleteAll();
    }

    private static void deleteByServiceType(ServiceType serviceType) {
        cache.deleteByServiceType(serviceType);
    }

    private static AppUsageCountCache lookupCache() {
        return Container.getInstance().getComponent(AppUsageCountCache.class);
    }

    public static Optional<List<AppUsageCountBean>> queryByServiceType(ServiceType serviceType) {
        return cache.queryByServiceType(serviceType);
    }

    public static void refresh(ServiceType serviceType, List<AppUsageCountBean> beanList) {
        if (Objects.isNull(serviceType)) {
            Logger.warn(logTag, "Refresh DB Failed, serviceType is null");
            return;
        }
        // A null or empty list returns before anything is deleted, so the type's existing rows
        // stay in place.
        if (Objects.isNull(beanList) || beanList.isEmpty()) {
            Logger.warn(logTag, "Refresh DB Failed, serviceType: %s", serviceType);
            return;
        }
        Logger.debug(logTag, "Refresh size: %d serviceType: %s", beanList.size(), serviceType);
        // The delete must come first so that rows from an earlier refresh of this type do not
        // remain next to the new ones.
        deleteByServiceType(serviceType);
        insertAll(beanList);
    }
}
