/*
 * Loads app statistic records for a one-day and a seven-day interval, each queried with a 30-day
 * span, skipping any interval whose label DecayControl blocks, and concatenates what remains.
 */
package com.huawei.recommendsystem.recall.collector;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.bean.AppStatRecordIntervalDays;
import com.huawei.recommendsystem.database.AppStatRecordDao;
import com.huawei.recommendsystem.database.bean.AppStatRecordBean;
import com.huawei.recommendsystem.recall.DecayControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 新模型召回结果转换类
 *
 */
public class AppStatRecordCollector {
    private static final String TAG = "AppStatRecordCollector";

    private static final int ONE_DAY = 1;
    private static final int ONE_WEEK = 7;
    private static final int MOSTLY_USED_DAYS = 30;

    /**
     * Order matters: one-day records precede seven-day ones in the result.
     */
    private static final int[] INTERVAL_DAYS = {ONE_DAY, ONE_WEEK};

    private AppStatRecordCollector() {
    }

    /**
     * 获取 AppStatRecordCollector 单例
     *
     * @return 单例
     */
    public static AppStatRecordCollector getInstance() {
        // Holder idiom: the instance is created on first call, and class initialization makes that
        // creation thread-safe.
        return Holder.INSTANCE;
    }

    private List<AppStatRecordBean> queryMostlyUsed(int intervalDay) {
        Optional<List<AppStatRecordBean>> optional =
            AppStatRecordDao.queryByIntervalDays(intervalDay, MOSTLY_USED_DAYS);
        // An absent query result becomes an empty list, so this path never returns null.
        if (!optional.isPresent()) {
            Logger.error(TAG, "query mostly used apps is null");
            return new ArrayList<>(0);
        }
        return optional.get();
    }

    /**
     * 查询数据库数据并转换
     *
     * @return 转换后的 List
     */
    public List<AppStatRecordBean> collectRecords(DecayControl decayControl) {
        List<AppStatRecordBean> result = new ArrayList<>();

        for (int intervalDay : INTERVAL_DAYS) {
            // Each interval is gated by its own label, so one can be throttled while the other is
            // still queried.
            String labelName = AppStatRecordIntervalDays.getLabelName(intervalDay);
            if (!decayControl.isAllowed(labelName)) {
                Logger.warn(TAG, "%s recall is under decay control.", labelName);
                continue;
            }
            List<AppStatRecordBean> appStatRecords = queryMostlyUsed(intervalDay);
            if (CollectionUtils.isNotEmpty(appStatRecords)) {
                // Appended without de-duplication, so an app present in both intervals appears
                // twice.
                result.addAll(appStatRecords);
            }
        }
        return result;
    }

    private static class Holder {
        static final AppStatRecordCollector INSTANCE = new AppStatRecordCollector();
    }
}
