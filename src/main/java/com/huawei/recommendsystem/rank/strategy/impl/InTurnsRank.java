/*
 * Ranks recalled services by drawing details from several sources in turn. rankByType registers
 * each recall entry with an InTurnsRankSources built for the requested type and this instance's
 * bucket, then sorts the sources. buildRankCollections cycles through them, wraps each drawn
 * detail in a RankCollection, folds duplicates into the first equal collection and sorts the
 * result. The bucket is fixed at construction from the device id and is also returned as the
 * strategy name.
 */
package com.huawei.recommendsystem.rank.strategy.impl;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.rank.strategy.RankStrategy;
import com.huawei.recommendsystem.rank.strategy.entity.InTurnsRankSources;
import com.huawei.recommendsystem.rank.strategy.entity.InTurnsSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RankCollectionHelper;
import com.huawei.recommendsystem.utils.RecommendDetailHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 轮转排序策略实现
 *
 */
public class InTurnsRank implements RankStrategy {
    private static final String TAG = "InTurnsRank";
    private static final int RADIX = 16;
    /**
     * Set once in the constructor and never changed, so every rank call on this instance uses the
     * same bucket.
     */
    private String bucketId;

    public InTurnsRank() {
        initBucketId();
    }

    /**
     * Linear scan: the first collection whose detail matches by isSameDetail absorbs the candidate
     * and true is returned. With no match the caller appends the candidate, so the built list
     * never holds two equal details.
     */
    private boolean mergeIntoExisting(List<RankCollection> existingCollections, RankCollection candidate) {
        for (RankCollection existing : existingCollections) {
            if (!RecommendDetailHelper.isSameDetail(existing.getRecommendDetail(), candidate.getRecommendDetail())) {
                continue;
            }
            existing.mergeFirstCandidate(candidate);
            return true;
        }
        return false;
    }

    /**
     * 构建的Service集合
     *
     * @return List<RankCollection>
     */
    private List<RankCollection> buildRankCollections(InTurnsRankSources inTurnsRankSources) {
        List<RankCollection> rankCollections = new ArrayList<>();
        inTurnsRankSources.reset();
        // 轮流从各个source中取出服务，直到取满候选总数
        int i = 0;
        // i counts every detail drawn, including ones merged away, so the loop ends after
        // getTotalDetailCount draws; each merged duplicate makes the returned list one shorter
        // than that total.
        while (i < inTurnsRankSources.getTotalDetailCount()) {
            Optional<InTurnsSource> inTurnsSourceOptional = inTurnsRankSources.nextSource();
            if (!inTurnsSourceOptional.isPresent() || inTurnsSourceOptional.get().isExhausted()) {
                // 跳过已取完的source
                continue;
            }

            // 取出一个source，构造一个RankCollection实例
            InTurnsSource source = inTurnsSourceOptional.get();
            // Each visit takes up to getTurnSize() details (at least one) from one source before moving on, so
            // sources alternate in blocks of their turn size rather than one by one.
            for (int j = 0; j < Math.max(source.getWeight(), 1); j++) {
                // Stops the visit early when the source runs dry; otherwise a visit takes
                // max(weight, 1) details, so if nextSource alternates A (weight 2) and B (weight
                // 1) the draws go A, A, B, A, A, B.
                if (source.isExhausted()) {
                    break;
                }
                i++;
                RankCollection candidate =
                        new RankCollection(source.takeDetail(), new ArrayList<>(Collections.singletonList(source.getName())));
                if (!mergeIntoExisting(rankCollections, candidate)) {
                    rankCollections.add(candidate);
                } else {
                    // 集合qualities的合并
                    Logger.info(TAG, "%s of %s has been merged", candidate.getRecommendDetail().getAppId(), source.getName());
                }
            }
        }

        // The turn order decides which details are drawn and which copy of a duplicate keeps the
        // collection, while the returned order is whatever this sort imposes.
        RankCollectionHelper.sort(rankCollections);
        return rankCollections;
    }

    private void initBucketId() {
        String deviceId = SystemUtil.getDeviceId();
        // Reads the last device-id character as a hex digit, so the id must be non-empty and end
        // in 0-9, a-f or A-F, else charAt or parseInt throws; e.g. a trailing 'b' gives 11, odd,
        // selecting 10001, while '4' selects 10002.
        int i = Integer.parseInt(String.valueOf(deviceId.charAt(deviceId.length() - 1)), RADIX);
        bucketId = i % 2 != 0 ? "10001" : "10002";
    }

    @Override
    public List<RankCollection> rank(RecallCollection recallCollection) {
        // Passes a null type, which the start log reports as ALL.
        return rankByType(recallCollection, null);
    }

    @Override
    public List<RankCollection> rankByType(RecallCollection recallCollection, ServiceType targetServiceType) {
        Logger.info(TAG, "start inTurns rank, serviceType is %s",
                Optional.ofNullable(targetServiceType).map(Enum::name).orElse("ALL"));
        InTurnsRankSources inTurnsRankSources = new InTurnsRankSources(targetServiceType, bucketId);
        recallCollection.forEachEntry(inTurnsRankSources::registerSource);

        // An empty source set returns a new empty list, never null.
        if (inTurnsRankSources.isEmpty()) {
            Logger.warn(TAG, "The resources to be sorted are missing, no need to sort");
            return new ArrayList<>(0);
        }
        Logger.info(TAG, "candidate build success, candidate size is %d", inTurnsRankSources.getSourceCount());

        // Sorting has to happen before buildRankCollections, since that walk reads the sources as
        // they stand.
        inTurnsRankSources.sortSources();
        List<RankCollection> sortedServices = buildRankCollections(inTurnsRankSources);
        Logger.info(TAG, "finish inTurns rank, candidate totalNum is %d, sortedServices size is %d",
                inTurnsRankSources.getTotalDetailCount(), sortedServices.size());
        return sortedServices;
    }

    @Override
    public String getStrategyName() {
        // The bucket label doubles as the strategy name, so it varies with the device id.
        return bucketId;
    }
}
