/*
 * Static front end for AppStatRecordCache, which is fetched from the Container once when the class
 * loads; each method forwards to it. refreshByIntervalDays swaps the rows for one intervalDays
 * value for a new list.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.AppStatRecordBean;

import java.util.List;
import java.util.Optional;

/**
 * AppStatRecordDao
 */
public class AppStatRecordDao {
    private static final String logTag = "AppStatRecordDao";
    /**
     * Class initialisation needs AppStatRecordCache already registered in the Container.
     */
    private static final AppStatRecordCache cache=getCache();

    private AppStatRecordDao(){

    }


    private static AppStatRecordCache getCache(){
        return Container.getInstance().getComponent(AppStatRecordCache.class);
    }


    public static Optional<List<AppStatRecordBean>> queryByIntervalDays(int intervalDays,long limit) {
        return cache.queryByIntervalDays(intervalDays,limit);
    }

    private static void insertAll(List<AppStatRecordBean> appStatRecordBeans){
        appStatRecordBeans.forEach(cache::insertBean);
    }

    public static void deleteByIntervalDays(int intervalDays){
        cache.deleteByIntervalDays(intervalDays);
    }

    public static void clearAll(){
        cache.deleteAll();
    }

    /**
     * Null or empty records keep the existing rows. Otherwise all rows for the intervalDays value
     * are deleted first, and then each record is inserted separately, so an insert failure drops
     * only that record.
     */
    public static void refreshByIntervalDays(int intervalDays, List<AppStatRecordBean> records) {
        if (records != null && !records.isEmpty()) {
            Logger.debug(logTag, "Refresh size: %d, intervalDays: %d", records.size(), intervalDays);
            deleteByIntervalDays(intervalDays);
            insertAll(records);
        } else {
            Logger.warn(logTag, "Refresh DB Failed, intervalDays is %d", intervalDays);
        }
    }
}
