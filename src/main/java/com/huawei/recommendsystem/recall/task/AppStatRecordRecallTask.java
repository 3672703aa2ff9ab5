/*
 * Recalls apps by usage count. It takes records from AppStatRecordCollector under the task's
 * decayControl and drops entries without a package name. Records are merged per package by adding
 * their counts, and the 30 highest counts are kept. Non-recommendable packages are removed, and up
 * to maxCount (20) of the rest become RecommendDetail. execute places these ahead of whatever is
 * already stored under the appStatRecord key.
 */
package com.huawei.recommendsystem.recall.task;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.bean.AppStatRecordBean;
import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.recall.collector.AppStatRecordCollector;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 应用使用次数召回
 *
 */
public class AppStatRecordRecallTask extends DefaultRecallTask {
    private static final String TAG = "AppStatRecordRecallTask";

    /**
     * Caps the merged packages before the recommendable filter runs, so fewer than maxCount may
     * remain afterwards.
     */
    private static final int MAX_RECORD_COUNT = 30;

    /**
     * 初始化
     *
     * @param timeoutMillis timeoutMillis
     * @param collection    collection
     */
    public AppStatRecordRecallTask(long timeoutMillis, RecallCollection collection) {
        super(RecallDataSource.APP_STAT_RECORD.value(), timeoutMillis, collection);
    }

    /**
     * Keeps the group's first bean and overwrites its count, changing a bean from the collector's
     * list. For example, counts 3 and 4 for one package give that first bean a count of 7.
     * groupingBy never creates an empty group, so get(0) is safe here.
     */
    private AppStatRecordBean mergeRecords(List<AppStatRecordBean> groupList) {
        int sumCount = groupList.stream().mapToInt(AppStatRecordBean::getCount).sum();
        AppStatRecordBean mergedRecord = groupList.get(0);
        mergedRecord.setCount(sumCount);
        return mergedRecord;
    }

    private List<RecommendDetail> toRecommendDetails(List<AppStatRecordBean> appStatRecordList) {
        List<RecommendDetail> result = new ArrayList<>();
        for (AppStatRecordBean record : appStatRecordList) {
            // Stops at maxCount (20) details, although up to 30 records survive aggregation.
            if (result.size() >= maxCount) {
                return result;
            }

            AppInfo info = record.toAppInfo();
            RecommendDetail detail = RecommendDetail.builder().setAppInfo(info).build();
            result.add(detail);
        }
        return result;
    }

    /**
     * 构建推荐结果
     *
     * @param appStatRecordList 应用使用记录
     * @return 推荐结果
     */
    private List<RecommendDetail> buildRecommendations(List<AppStatRecordBean> appStatRecordList) {
        // A parallel stream collected with toList still keeps encounter order, so the
        // count-descending order from aggregateRecords survives the filter.
        List<AppStatRecordBean> filteredAppList = aggregateRecords(appStatRecordList).parallelStream()
                .filter(this::isRecommendable).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(filteredAppList)) {
            Logger.warn(TAG, "No package name can be recommended.");
            return new ArrayList<>(0);
        }

        return toRecommendDetails(filteredAppList);
    }

    private List<AppStatRecordBean> aggregateRecords(List<AppStatRecordBean> appStatRecordList) {
        // LinkedHashMap keeps the groups in first-seen order, and sorted is stable, so equal
        // counts keep that order. For example, A(5), B(2), A(1) become A(6), B(2).
        return appStatRecordList.stream()
                .filter(AppStatRecordRecallTask::hasPackageName)
                .collect(Collectors.groupingBy(AppStatRecordBean::getPackageName, LinkedHashMap::new,
                        Collectors.toList()))
                .values().stream().map(this::mergeRecords)
                .sorted((a, b) -> compareByCountDesc(a, b))
                .limit(MAX_RECORD_COUNT)
                .collect(Collectors.toList());
    }

    private List<RecommendDetail> fetchRecords() {
        // A null or empty list from the collector ends the recall with an empty result rather than
        // an exception.
        List<AppStatRecordBean> appStatRecordList = AppStatRecordCollector.getInstance().collectRecords(decayControl);
        if (CollectionUtils.isEmpty(appStatRecordList)) {
            Logger.warn(TAG, "appStatRecordList is empty");
            return new ArrayList<>(0);
        }

        return buildRecommendations(appStatRecordList);
    }

    private boolean isRecommendable(AppStatRecordBean record) {
        return RecommendUtils.isRecommendable(record.getPackageName());
    }

    private static boolean hasPackageName(AppStatRecordBean bean) {
        return !TextUtils.isEmpty(bean.getPackageName());
    }

    /**
     * The arguments are swapped so the highest count sorts first.
     */
    private static int compareByCountDesc(AppStatRecordBean a, AppStatRecordBean b) {
        return Integer.compare(b.getCount(), a.getCount());
    }

    /**
     * 执行任务
     */
    @Override
    protected void execute() {
        long startTime = System.currentTimeMillis();
        List<RecommendDetail> appStatRecordList = fetchRecords();

        Logger.info(TAG, "appStatRecord recall count: %s, time cost is : %s", appStatRecordList.size(),
                System.currentTimeMillis() - startTime);
        // Only a non-empty result is stored, so an empty recall leaves the stored list untouched.
        // New details come first, followed by any already kept under the same key.
        if (!CollectionUtils.isEmpty(appStatRecordList)) {
            appStatRecordList.addAll(collection.getDetails(RecallDataSource.APP_STAT_RECORD.value()));
            collection.put(RecallDataSource.APP_STAT_RECORD.value(), appStatRecordList);
        } else {
            Logger.error(TAG, "appStatRecord is empty");
        }
    }
}
