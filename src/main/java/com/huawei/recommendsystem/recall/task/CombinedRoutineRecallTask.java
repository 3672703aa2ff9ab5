/*
 * Recalls apps from combined routine boosts once decay control allows it. It drops boosts without
 * a package name or with active type "background". The rest are grouped by package name plus uid,
 * each group's scores are added up, and the 30 highest scores are kept. Non-recommendable packages
 * are removed, and up to maxCount (20) of the rest become RecommendDetail. These are stored under
 * the routine key ahead of existing details. decayControl must be set through withDecayControl
 * before start, because execute calls it directly.
 */
package com.huawei.recommendsystem.recall.task;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.recall.collector.CombinedRoutineCollector;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.recall.entity.RoutineBoost;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 吸附组合建模
 *
 */
public class CombinedRoutineRecallTask extends DefaultRecallTask {
    private static final String TAG = "CombinedRoutineRecallTask";

    private static final int MAX_RECORD_COUNT = 30;

    /**
     * Boosts with this active type are excluded before grouping, so they add no score.
     */
    private static final String BACKGROUND_ACTIVE_TYPE = "background";

    /**
     * 初始化
     *
     * @param timeoutMillis timeoutMillis
     * @param collection    collection
     */
    public CombinedRoutineRecallTask(long timeoutMillis, RecallCollection collection) {
        super(RecallDataSource.COMBINED_ROUTINE.value(), timeoutMillis, collection);
    }

    /**
     * Changes and returns the group's first boost, giving it the summed score. For example, scores
     * 0.4 and 0.3 give that boost a score of 0.7.
     */
    private RoutineBoost mergeByScore(List<RoutineBoost> routineBoosts) {
        double score = routineBoosts.stream().mapToDouble(RoutineBoost::getScore).sum();
        RoutineBoost mergeItem = routineBoosts.get(0);
        mergeItem.setScore(score);
        return mergeItem;
    }

    private List<RecommendDetail> toRecommendDetails(List<RoutineBoost> filterRoutineList) {
        List<RecommendDetail> result = new ArrayList<>();
        for (RoutineBoost boost : filterRoutineList) {
            // Stops at maxCount (20), although up to 30 boosts reach this point.
            if (result.size() >= maxCount) {
                return result;
            }

            AppInfo info = boost.toAppInfo();
            RecommendDetail detail = RecommendDetail.builder().setAppInfo(info).build();
            result.add(detail);
        }
        return result;
    }

    private List<RecommendDetail> buildRecommendations(List<RoutineBoost> routineBoostList) {
        // isEmpty is called directly, so the collector must return a non-null list.
        if (routineBoostList.isEmpty()) {
            Logger.warn(TAG, "routineBoostList is empty");
            return new ArrayList<>(0);
        }

        // The 30-item cap is applied before the recommendable filter, so it can count packages
        // that are removed afterwards. The parallel filter below keeps the score order, because
        // toList preserves encounter order.
        List<RoutineBoost> filterRoutineList = aggregateBoosts(routineBoostList);
        if (CollectionUtils.isEmpty(filterRoutineList)) {
            Logger.warn(TAG, "filterRoutineList is empty");
            return new ArrayList<>(0);
        }

        // 过滤掉不可推荐的应用
        List<RoutineBoost> applicableList = filterRoutineList.parallelStream()
                .filter(CombinedRoutineRecallTask::isRecommendable)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(applicableList)) {
            Logger.warn(TAG, "No package name can be recommended.");
            return new ArrayList<>(0);
        }

        return toRecommendDetails(applicableList);
    }

    private List<RoutineBoost> aggregateBoosts(List<RoutineBoost> routineBoostList) {
        // Groups are kept in first-seen order and the sort is stable, so equal scores keep that
        // order.
        return routineBoostList.stream()
                .filter(CombinedRoutineRecallTask::isEligible)
                .collect(Collectors.groupingBy(CombinedRoutineRecallTask::groupKey, LinkedHashMap::new,
                        Collectors.toList()))
                .values().stream().map(this::mergeByScore)
                .sorted((a, b) -> compareByScoreDesc(a, b))
                .limit(MAX_RECORD_COUNT)
                .collect(Collectors.toList());
    }

    private List<RecommendDetail> fetchRecommendations() {
        List<RoutineBoost> routineBoostList = CombinedRoutineCollector.getInstance().fetchRoutineBoosts();
        return buildRecommendations(routineBoostList);
    }

    private static boolean isRecommendable(RoutineBoost item) {
        return RecommendUtils.isRecommendable(item.getPackageName());
    }

    private static boolean isEligible(RoutineBoost boost) {
        return !TextUtils.isEmpty(boost.getPackageName())
                && !TextUtils.equals(boost.getActiveType(), BACKGROUND_ACTIVE_TYPE);
    }

    private static String groupKey(RoutineBoost sim) {
        // The key is the package name followed directly by the uid; for example, "com.x" with uid
        // 10100 gives "com.x10100". The same package under different uids therefore forms separate
        // groups.
        return sim.getPackageName() + sim.getAppUid();
    }

    private static int compareByScoreDesc(RoutineBoost a, RoutineBoost b) {
        // The arguments are swapped so the highest score sorts first.
        return Double.compare(b.getScore(), a.getScore());
    }

    /**
     * execute
     */
    @Override
    protected void execute() {
        // This local shadows the inherited startTime, so the logged cost covers only this method.
        long startTime = System.currentTimeMillis();

        // 熔断
        if (!decayControl.isAllowed("CombineRoutine")) {
            // Returning here stores nothing, yet runRecall still counts the task as succeeded,
            // because no exception is thrown.
            Logger.warn(TAG, "CombinedRoutine recall is under decay control.");
            return;
        }

        List<RecommendDetail> combinedRoutines = fetchRecommendations();

        Logger.info(TAG, "combinedRoutine recall count: %s, time cost is : %s", combinedRoutines.size(),
                System.currentTimeMillis() - startTime);
        // Only a non-empty result is stored. New details come first, followed by any already kept
        // under the routine key.
        if (!CollectionUtils.isEmpty(combinedRoutines)) {
            combinedRoutines.addAll(collection.getDetails(RecallDataSource.COMBINED_ROUTINE.value()));
            collection.put(RecallDataSource.COMBINED_ROUTINE.value(), combinedRoutines);
        } else {
            Logger.error(TAG, "combinedRoutine recall is empty");
        }
    }
}
