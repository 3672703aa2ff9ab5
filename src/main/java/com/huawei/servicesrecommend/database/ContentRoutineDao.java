/*
 * Gives static access to the ContentRoutineCache component, fetched once from the Container, and
 * forwards queries and deletes to it. refreshRoutines replaces the table's contents by deleting
 * every row and then inserting the given list.
 */
package com.huawei.servicesrecommend.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.up.UpLabelName;

import java.util.List;

public class ContentRoutineDao {
    /**
     * Resolved during class initialization, so the cache component must already be registered in
     * the Container when this class is first used.
     */
    private static final ContentRoutineCache cache = getCache();
    private static final String LOG_TAG = "ContentRoutineDao";

    public static void deleteAll() {
        cache.deleteAll();
    }

    private static ContentRoutineCache getCache() {
        return Container.getInstance().getComponent(ContentRoutineCache.class);
    }

    public static List<ContentRoutineBean> queryRoutines(String domainId, String appIntent, String packageName) {
        return cache.queryRoutines(domainId, appIntent, packageName);
    }

    private static void insertAll(final List<ContentRoutineBean> data) {
        // Each bean goes to insertRoutine, whose -1 result is ignored here. insertRoutine logs and
        // skips a null element.
        data.forEach(cache::insertRoutine);
    }

    public static List<ContentRoutineBean> queryRoutinesByFrequency(String domainId,
                                                                    String appIntent,
                                                                    String packageName,
                                                                    UpLabelName.LevelFilter filter) {
        return cache.queryRoutinesByFrequency(domainId, appIntent, packageName, filter);
    }

    /**
     * data must not be null, because its size is read first. The delete and the inserts are
     * separate calls, so a failing insert leaves the table only partly refilled.
     */
    public static void refreshRoutines(final List<ContentRoutineBean> data) {
        Logger.debug(LOG_TAG, "refreshContentRoutineData data size: %d", data.size());
        deleteAll();
        insertAll(data);
    }
}
