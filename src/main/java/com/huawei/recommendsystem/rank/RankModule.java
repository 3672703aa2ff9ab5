package com.huawei.recommendsystem.rank;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.rank.fallback.FallbackService;
import com.huawei.recommendsystem.rank.fallback.impl.AppFallbackService;
import com.huawei.recommendsystem.rank.strategy.RankStrategy;
import com.huawei.recommendsystem.rank.strategy.impl.InTurnsRank;
import com.huawei.recommendsystem.recall.entity.RecallCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Core feature in ranking methods
 */
public class RankModule {
    private static final String LOG_TAG = "RankModule";

    /**
     * At most one FA entry follows the app list.
     */
    private static final int MAX_FA_COUNT = 1;

    private final RankStrategy rankStrategy = new InTurnsRank();

    private final FallbackService<String> fallbackService = new AppFallbackService();

    /**
     * Get current strategy name
     *
     * @return Strategy name
     */
    public String getStrategyName() {
        return rankStrategy.getStrategyName();
    }

    /**
     * Used to rank with given service and card limit
     *
     * @param recallCollection recall data
     * @return List of rank result
     */
    public List<RankCollection> rankServices(RecallCollection recallCollection) {
        // The returned list must be mutable, because fallback entries are added to it in place.
        List<RankCollection> result = rankStrategy.rankByType(recallCollection, ServiceType.OHOS_APP);
        // at most 20 app services, topped up from the fallback service
        result.addAll(fallbackService.fillFromWhiteList(result, 20 - result.size()));
        // The cap is applied again because the fallback can return more than it was asked for.
        // subList is a view, which is copied into ans below.
        result = result.subList(0, Math.min(result.size(), 20));

        List<RankCollection> lastFa = rankStrategy.rankByType(recallCollection, ServiceType.OHOS_FA);
        // Only the first FA survives, placed after the apps, so the result has at most 21 entries.
        lastFa = lastFa.subList(0, Math.min(lastFa.size(), MAX_FA_COUNT));

        Logger.info(LOG_TAG, "recommend services size: %d, lastFa size: %d", result.size(), lastFa.size());
        // Apps first, then the FA, in a new list that is independent of the subList views.
        List<RankCollection> ans = new ArrayList<>(result);
        ans.addAll(lastFa);
        return ans;
    }
}
