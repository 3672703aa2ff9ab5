/*
 * Supplies fallback recommendations from a whitelist when ranking yields too few. Subclasses
 * supply the whitelist as groups of entries, the ordering mode, an availability test and the
 * conversion of an entry to a RecommendDetail; from each group only the first usable entry is
 * taken. getWhiteListServices turns those picks straight into ServiceInfo objects, while
 * fillFromWhiteList wraps them as RankCollections with the source "default" and skips entries
 * already among the current candidates. In IN_ORDER mode filling stops as soon as expectedNum
 * picks exist; in RANDOM mode every group is read first and expectedNum picks are then drawn at
 * random.
 */
package com.huawei.recommendsystem.rank.fallback;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.utils.RankCollectionHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 兜底服务
 */
public abstract class FallbackService<T> {
    private static final String TAG = "FallbackService";

    /**
     * One generator is shared by every instance and subclass for the random draws in
     * sampleCandidates.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * 兜底候选排序逻辑
     */
    public enum OperationType {
        /**
         * 按白名单顺序依次选取
         */
        IN_ORDER,

        /**
         * 随机从白名单中选取
         */
        RANDOM,
    }


    /**
     * 返回白名单列表
     *
     * @return 白名单列表
     */
    protected abstract List<List<T>> getWhiteList();

    /**
     * 返回白名单服务的顺序操作类型
     *
     * @return 操作类型
     */
    protected abstract OperationType getOperationType();

    /**
     * 白名单服务转推荐详情
     *
     * @param t 白名单服务
     * @return 推荐详情
     */
    protected abstract RecommendDetail toRecommendDetail(T t);

    /**
     * 是否是可用服务
     *
     * @param t 白名单服务
     * @return 是否可用的
     */
    protected abstract boolean isAvailable(T t);

    /**
     * 随机采集候选服务
     *
     * @param candidates  候选服务列表
     * @param expectedNum 期望数量
     * @return 随机采集候选结果
     */
    private List<RankCollection> sampleCandidates(List<RankCollection> candidates, int expectedNum) {
        // Returns the given list itself, not a copy, when no sampling is needed.
        if (candidates.size() <= expectedNum) {
            Logger.info(TAG, "candidate size: %d is <= expectedNum: %d, will return all candidate", candidates.size(),
                    expectedNum);
            return candidates;
        }

        // A HashSet keeps the draws distinct; RankCollection does not override equals, so distinct
        // means distinct objects. Because the list is larger than expectedNum, the loop always
        // ends, e.g. 5 picks and expectedNum 2 keeps drawing until two different elements are hit;
        // the output order is the set's order, not the whitelist order.
        Set<RankCollection> result = new HashSet<>();
        while (result.size() < expectedNum) {
            result.add(candidates.get(random.nextInt(candidates.size())));
        }
        return new ArrayList<>(result);
    }

    /**
     * 从白名单中提取构建好的兜底服务
     *
     * @return 兜底服务
     */
    public List<ServiceInfo> getWhiteListServices() {
        List<List<T>> whiteList = getWhiteList();
        if (CollectionUtils.isEmpty(whiteList)) {
            Logger.warn(TAG, "whiteList is empty");
            return new ArrayList<>(0);
        }
        List<ServiceInfo> result = new ArrayList<>();
        // Each group contributes at most one service, the first available entry, and groups with
        // no available entry contribute nothing.
        for (List<T> source : whiteList) {
            source.stream()
                    .filter(this::isAvailable)
                    .findFirst()
                    .map(FallbackService::asString)
                    .ifPresent(name -> addWhiteListService(result, name));
        }
        Logger.info(TAG, "finish get whiteList source, result size is %d", result.size());
        return result;
    }

    /**
     * The cast requires whitelist entries to be Strings when getWhiteListServices is used;
     * AppFallbackService uses String entries.
     */
    private static String asString(Object obj) {
        return (String) obj;
    }

    /**
     * The entry name serves as both package name and service id, with uid -1, type OHOS_APP and
     * the DEFAULT data source.
     */
    private static void addWhiteListService(List<ServiceInfo> result, String name) {
        result.add(ServiceInfo.builder()
                .setPackageName(name)
                .setServiceId(name)
                .setServiceType(ServiceType.OHOS_APP.name())
                .setUid(-1)
                .setSources(Arrays.asList(RecallDataSource.DEFAULT.value()))
                .build());
    }

    /**
     * The source list is wrapped in a new ArrayList because a singleton list cannot grow, and
     * mergeFirstCandidate may later add to it.
     */
    private RankCollection newCandidate(T fallback) {
        return new RankCollection(this.toRecommendDetail(fallback),
            new ArrayList<>(Collections.singletonList("default")));
    }

    private void addCandidate(List<RankCollection> result, T fallback) {
        result.add(newCandidate(fallback));
    }

    /**
     * 判断兜底服务是否和当前候选中重复
     *
     * @param rankCollections 候选数据
     * @param fallback        当前兜底服务
     * @return 是否重复
     */
    private boolean isNotDuplicate(List<RankCollection> rankCollections, T fallback) {
        // Builds a throwaway candidate only so it can be compared against the existing
        // collections.
        RankCollection newCollection = newCandidate(fallback);
        return !RankCollectionHelper.containsCollectionMatching(rankCollections, newCollection, true);
    }

    /**
     * 从白名单中提取指定数量的兜底服务
     *
     * @param currentRankCollections 当前候选服务
     * @param expectedNum            期望采集服务数量
     * @return 兜底补充的服务
     */
    public List<RankCollection> fillFromWhiteList(List<RankCollection> currentRankCollections,
                                                  int expectedNum) {
        // A zero or negative expectedNum returns an empty list without reading the whitelist.
        if (expectedNum <= 0) {
            Logger.warn(TAG, "no need to fill from whiteList");
            return new ArrayList<>(0);
        }
        List<List<T>> whiteList = getWhiteList();
        if (CollectionUtils.isEmpty(whiteList)) {
            Logger.warn(TAG, "whiteList is empty");
            return new ArrayList<>(0);
        }

        OperationType operationType = getOperationType();
        Logger.info(TAG, "start get whiteList source, %d service sorted, expect to fetch %d by fallback operation %s",
                currentRankCollections.size(), expectedNum, operationType);
        List<RankCollection> result = new ArrayList<>();
        // Entries are checked only against currentRankCollections, not against picks already added
        // to result in earlier groups.
        for (List<T> source : whiteList) {
            source.stream()
                    .filter(this::isAvailable)
                    .filter(f -> isNotDuplicate(currentRankCollections, f))
                    .findFirst()
                    .ifPresent(s -> addCandidate(result, s));
            // Each group adds at most one pick, so in IN_ORDER mode result reaches exactly
            // expectedNum; e.g. with expectedNum 2 and groups A, B and C each yielding a pick, it
            // returns after B and never reads C.
            if (OperationType.IN_ORDER.equals(operationType) && result.size() >= expectedNum) {
                Logger.info(TAG, "finish get whiteList source, reach the expectedNum: %d", expectedNum);
                return result;
            }
        }
        // RANDOM mode reads every group before sampling, e.g. 5 picks and expectedNum 2 returns
        // two of them chosen at random.
        if (OperationType.RANDOM.equals(operationType)) {
            List<RankCollection> sampled = sampleCandidates(result, expectedNum);
            Logger.info(TAG, "finish get whiteList source, result size is %d", sampled.size());
            return sampled;
        }
        // In IN_ORDER mode this is reached only when the groups ran out first, so the result may
        // be shorter than expectedNum.
        Logger.info(TAG, "finish get whiteList source, result size is %d", result.size());
        return result;
    }
}
