package com.huawei.recommendsystem.utils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.CardInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Helper class for rank collection.
 */
public class RankCollectionHelper {
    private RankCollectionHelper() {
    }

    /**
     * Count empty candidates
     *
     * @param rankCollections List of RankCollection
     * @return Number of empty candidates
     */
    public static int countEmptyCollections(List<RankCollection> rankCollections) {
        int count = 0;
        // rankCollections must not be null; an empty list gives zero.
        for (RankCollection rankCollection : rankCollections) {
            if (CollectionUtils.isEmpty(rankCollection.getCandidates())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get last fa candidate if exists, otherwise return empty list.
     *
     * @param rankCollections List of RankCollection
     * @return List of RankCollection, only contain last fa candidate or empty;
     */
    public static List<RankCollection> lastCollectionOrEmpty(List<RankCollection> rankCollections) {
        if (isLastFaCollection(rankCollections)) {
            // Returns a view backed by the input list, holding just the last element, not a copy.
            return rankCollections.subList(rankCollections.size() - 1, rankCollections.size());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Gets a list of cards to display.
     *
     * @param rankCollections List of collections.
     * @return List of cards.
     */
    public static List<CardInfo> getCards(List<RankCollection> rankCollections) {
        // lastCollectionOrEmpty never returns null, so the fallback list is never used.
        return Optional.of(lastCollectionOrEmpty(rankCollections))
            .orElse(new ArrayList<>(0))
            .stream()
            .map(RankCollection::buildCardInfo)
            .collect(Collectors.toList());
    }

    /**
     * Get service info except last fa candidate
     *
     * @param rankCollections List of RankCollection
     * @return List of ServiceInfo
     */
    public static List<ServiceInfo> getServiceInfos(List<RankCollection> rankCollections) {
        return Optional.ofNullable(excludeLastCollection(rankCollections))
            .orElse(new ArrayList<>(0))
            .stream()
            .map(RankCollection::buildServiceInfo)
            .collect(Collectors.toList());
    }

    /**
     * Exclude collection if last collection serviceType is ohos_fa
     *
     * @param rankCollections List of RankCollection
     * @return List of RankCollection exclude last RankCollection;
     */
    public static List<RankCollection> excludeLastCollection(List<RankCollection> rankCollections) {
        if (isLastFaCollection(rankCollections)) {
            // Returns a view backed by the input list; structural changes to the input invalidate
            // it.
            return rankCollections.subList(0, rankCollections.size() - 1);
        } else {
            // Without a trailing FA collection the same list instance is returned.
            return rankCollections;
        }
    }

    /**
     * Check if the RankCollection being checked is on the list
     *
     * @param rankCollections List of RankCollection
     * @param rankCollection RankCollection been checked
     * @return boolean Check whether the rankCollection exists in the list.
     */
    public static boolean containsCollection(List<RankCollection> rankCollections, RankCollection rankCollection) {
        return containsCollectionMatching(rankCollections, rankCollection, false);
    }

    /**
     * Check if the RankCollection being checked is on the list
     *
     * @param rankCollections List of RankCollection
     * @param rankCollection RankCollection been checked
     * @param matchApp Whether matching the app.
     * @return boolean Check whether the rankCollection exists in the list.
     */
    public static boolean containsCollectionMatching(
        List<RankCollection> rankCollections, RankCollection rankCollection, boolean matchApp) {
        // A null or empty list, or a null collection, is never contained.
        if (CollectionUtils.isEmpty(rankCollections) || Objects.isNull(rankCollection)) {
            return false;
        }
        return RecommendDetailHelper.containsDetailMatching(
            rankCollections.stream().map(RankCollection::getRecommendDetail).collect(Collectors.toList()),
            rankCollection.getRecommendDetail(), matchApp);
    }

    private static void putOhosAppIndexes(Map map, RankCollection x) {
        if (ServiceType.OHOS_APP.equals(x.getRecommendDetail().getServiceType())) {
            // Later collections with the same app id replace earlier entries in the map.
            map.put(x.getRecommendDetail().getAppId(), x.getCandidates().stream()
                .map(RecallDataSource::getIndex)
                .collect(Collectors.toList()));
        }
    }

    /**
     * Logs the recall source indexes of each OHOS app collection after sorting.
     *
     * @param rankCollections list of RankCollection to be logged
     */
    public static void logSortedCollections(List<RankCollection> rankCollections) {
        if (CollectionUtils.isEmpty(rankCollections)) {
            return;
        }
        Map map = new HashMap();
        rankCollections.forEach(x -> RankCollectionHelper.putOhosAppIndexes(map, x));
        if (map.isEmpty()) {
            return;
        }
        Logger.info("InTurnsRank", "after sorting: %s", JsonUtils.beanToJson(map));
    }

    /**
     * Orders the collections by how many recall sources produced them, most first; equal counts keep
     * their turn order. Logs the result.
     *
     * @param rankCollections list of RankCollection to be sorted in place
     */
    public static void sort(List<RankCollection> rankCollections) {
        if (CollectionUtils.isEmpty(rankCollections)) {
            return;
        }
        rankCollections.sort((first, second) -> sourceCount(second) - sourceCount(first));
        logSortedCollections(rankCollections);
    }

    private static int sourceCount(RankCollection rankCollection) {
        return CollectionUtils.size(rankCollection.getCandidates());
    }

    /**
     * Check the last collection is fa by the RecommendDetail's serviceType
     *
     * @param rankCollections List of RankCollection
     * @return boolean, true if the list is not empty and the last collection is fa
     */
    private static boolean isLastFaCollection(List<RankCollection> rankCollections) {
        if (CollectionUtils.isEmpty(rankCollections)) {
            return false;
        }
        // A null last element or a missing detail counts as not FA.
        ServiceType serviceType = Optional.ofNullable(rankCollections.get(rankCollections.size() - 1))
            .map(RankCollection::getRecommendDetail)
            .map(RecommendDetail::getServiceType)
            .orElse(null);
        return ServiceType.OHOS_FA.equals(serviceType);
    }
}
