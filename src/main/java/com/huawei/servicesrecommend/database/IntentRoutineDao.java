/*
 * Offers static entry points to the intent routine table through the container's
 * IntentRoutineCache component. refreshRoutines replaces all stored routines, and queryByIntent
 * works out a frequency filter from the intent and delegates the query.
 */
package com.huawei.servicesrecommend.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.servicesrecommend.config.IntentRecallParam;
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.up.UpLabelName;
import com.huawei.servicesrecommend.up.UpLabelNameUtils;

import java.util.List;

/**
 * 应用意图访问数据库表接口类
 *
 */
public class IntentRoutineDao {
    private static final String TAG = "IntentRoutineDao";

    /**
     * Resolved once, when the class is loaded, so the container must already hold an
     * IntentRoutineCache by then.
     */
    private static final IntentRoutineCache cache = getCache();

    /**
     * 删除所有意图习惯数据
     */
    public static void deleteAllRoutines() {
        cache.deleteAll();
    }

    private static IntentRoutineCache getCache() {
        return Container.getInstance().getComponent(IntentRoutineCache.class);
    }

    private static void insertRoutines(List<IntentRoutineBean> routineResults) {
        // Failed inserts return -1, which is ignored here, so a refresh can store only part of the
        // list without any signal.
        routineResults.forEach(cache::insertRoutine);
    }

    public static List<IntentRoutineBean> queryByIntent(String domainId, IntentRecallParam.Intent intent) {
        // 根据intent获得对应的过滤条件
        UpLabelName.LevelFilter levelFilter = UpLabelNameUtils.getIntentFrequencyLevelFilter(intent);
        // 从数据库中查询数据
        return cache.queryIntentByFrequency(domainId, intent.getIntentId(), levelFilter);
    }

    /**
     * Deletes first and then inserts each bean in order, so no old rows are kept. A null list
     * throws at size(), before anything is deleted. An empty list simply clears the table.
     */
    public static void refreshRoutines(List<IntentRoutineBean> routineBeans) {
        Logger.debug(TAG, "refreshIntentRoutineData data size: %d",
                routineBeans.size());
        deleteAllRoutines();
        insertRoutines(routineBeans);
    }
}
