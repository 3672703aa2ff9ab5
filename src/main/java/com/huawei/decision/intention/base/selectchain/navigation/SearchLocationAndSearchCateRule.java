/*
 * On devices for which VarsUtils.isX1F1EvDevice holds, drops search-cate candidates when they
 * compete with a search-location or hit-location-entity candidate. The drop happens only if the
 * foreground package is one of the navigation and cate map packages. Both groups must be present,
 * and the list is changed in place and returned.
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

public class SearchLocationAndSearchCateRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        // The device check comes before the candidate scans, so other devices skip them and get
        // the list back unchanged.
        if (!VarsUtils.isX1F1EvDevice(contexts)) {
            return candidates;
        }

        List<Candidate> locationCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(SearchLocationAndSearchCateRule::isSearchLocationOrHitEntity)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(locationCandidates)) {
            return candidates;
        }

        List<Candidate> searchCateCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(SearchLocationAndSearchCateRule::isSearchCateIntent)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCateCandidates)) {
            return candidates;
        }

        // There is no else branch. When the foreground package is not in the package list, both
        // groups stay.
        if (VarsUtils.getNavigationAndCateMapPackageNames(contexts)
                .contains(VarsUtils.getForgroundPackage(contexts))) {
            candidates.removeAll(searchCateCandidates);
        }

        return candidates;
    }

    /**
     * Search-location and hit-location-entity are treated as one location group, matched by exact
     * intent ID.
     */
    private static boolean isSearchLocationOrHitEntity(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId())
                || Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchCateIntent(Candidate candidate) {
        return Intention.SEARCH_CATE.getIntentId().equals(candidate.getIntentId());
    }
}
