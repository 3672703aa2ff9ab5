/*
 * Static facade over UpLabelValueCache that writes a batch of up label values, counting the writes
 * that do not fail, and finds a value by learning key. Clearing runs only in the main process. The
 * cache is fetched from the Container on each call.
 */
package com.huawei.ppsrecommend.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.ppsrecommend.data.UpLabelValue;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;
import java.util.Optional;

/**
 * 意图标签值数据访问层
 */
public class UpLabelValueDao {
    private static final String TAG = "PpsUpLabelDao";

    private UpLabelValueDao() {
    }

    /**
     * 如果是主进程，则清空意图标签值表
     *
     */
    public static void deleteAllIfMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    private static UpLabelValueCache getCache() {
        return Container.getInstance().getComponent(UpLabelValueCache.class);
    }

    /**
     * 插入或更新意图标签值数据
     *
     * @param upLabelList 需要更新的数据
     * @return 成功写入的条数
     */
    public static int insertOrUpdateAll(List<UpLabelValue> upLabelList) {
        int refreshNum = 0;
        // The list must be non-null. Items are written one at a time, and any that returns -1 (a
        // null item, an empty key or a failed write) is not counted, while an update that matched
        // no rows still is; three items with one null give 2.
        for (UpLabelValue upLabelValue : upLabelList) {
            if (getCache().insertOrUpdate(upLabelValue) != -1L) {
                refreshNum++;
            }
        }
        Logger.info(TAG, "insertOrUpdate num: %d", refreshNum);
        return refreshNum;
    }

    /**
     * 根据learningKey，查询learningKey对应的推特数据，包含意图的经衰减后的权重
     *
     * @param learningKey 获取的learningKey
     * @return learningKey对应的推特数据
     */
    public static Optional<UpLabelValue> findByLearningKey(String learningKey) {
        UpLabelValueCache cache = getCache();
        return cache.findByLearningKey(learningKey);
    }
}
