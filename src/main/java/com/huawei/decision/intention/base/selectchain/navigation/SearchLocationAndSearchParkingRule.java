/*
 * Resolves a clash between search-location or hit-location-entity candidates and search-parking
 * candidates on any device by removing one of the two groups. Which group goes depends on whether
 * the foreground package is among the navigation and cate map package names read from the context.
 * The list is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SearchLocationAndSearchParkingRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        List<Candidate> searchCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchLocationAndSearchParkingRule::isSearchLocationOrHitEntity)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCandidates)) {
            return candidates;
        }

        List<Candidate> parkingCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchLocationAndSearchParkingRule::isSearchParkingIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(parkingCandidates)) {
            return candidates;
        }

        // If the foreground map package is in the list, the parking candidates go and the location
        // search stays. Otherwise the location group goes and parking stays, so [searchLocation,
        // searchParking] becomes [searchParking].
        if (VarsUtils.getNavigationAndCateMapPackageNames(contexts)
                .contains(VarsUtils.getForgroundPackage(contexts))) {
            candidates.removeAll(parkingCandidates);
        } else {
            candidates.removeAll(searchCandidates);
        }

        return candidates;
    }

    /**
     * Both location intents are matched by exact intent ID and handled as one group.
     */
    private static boolean isSearchLocationOrHitEntity(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId())
                || Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchParkingIntent(Candidate candidate) {
        return Intention.SEARCH_PARKING.getIntentId().equals(candidate.getIntentId());
    }
}
