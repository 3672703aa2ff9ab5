/*
 * Static front end for AppMostlyUsedCache: the component is looked up once from the Container when
 * the class loads, and each call is delegated to it. refreshByLabel replaces a label's rows by
 * deleting them and then inserting the new list bean by bean.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.AppMostlyUsedBean;

import java.util.List;
import java.util.Optional;

/**
 * AppMostlyUsedDao
 */
public class AppMostlyUsedDao {
    private static final String logTag = "AppMostlyUsedDao";
    /**
     * Resolved during class initialisation, so the Container must already hold AppMostlyUsedCache
     * when this class is first used.
     */
    private static final AppMostlyUsedCache cache=getCache();


    private AppMostlyUsedDao(){

    }

    private static AppMostlyUsedCache getCache(){
        return Container.getInstance().getComponent(AppMostlyUsedCache.class);
    }

    public static Optional<List<AppMostlyUsedBean>> queryByLabel(String labelName,List<String> bucketNameList, long limit) {
        return cache.queryByLabel(labelName,bucketNameList,limit);
    }

    public static Optional<List<AppMostlyUsedBean>> queryTop2(String labelName){
        return cache.queryTop2(labelName);
    }

    private static void insertAll(List<AppMostlyUsedBean> appMostlyUseds){
        appMostlyUseds.forEach(cache::insertBean);
    }

    public static void deleteByLabel(String labelName){
        cache.delete(labelName);
    }

    public static void clearAll(){
        cache.deleteAll();
    }

    /**
     * A null or empty list leaves the stored rows untouched. The delete and the inserts are
     * separate calls, so a failed insert leaves that bean absent rather than restoring the old
     * rows.
     */
    public static void refreshByLabel(String labelName, List<AppMostlyUsedBean> appMostlyUseds) {
        if (appMostlyUseds != null && !appMostlyUseds.isEmpty()) {
            Logger.debug(logTag, "Refresh size: %d", appMostlyUseds.size());
            deleteByLabel(labelName);
            insertAll(appMostlyUseds);
        } else {
            Logger.warn(logTag, "Refresh Failed, labelName: %s", labelName);
        }
    }

}
