/*
 * Arbitrates between recommend-travel candidates and navigate or search-location candidates using
 * the "desLocation" slot. When both kinds are present and no destination is found, navigate and
 * search-location are dropped. A destination on search-location keeps it alone; otherwise a
 * destination on navigate keeps navigate alone. The filter helpers recollect sub-groups from the
 * live list, SlotUtils.getSlotNameByCandidates tests a group for the slot, and all removals happen
 * in place on the given list.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class RecommendTravelRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        List<Candidate> recommand = candidates.stream()
                .filter(Objects::nonNull)
                .filter(RecommendTravelRule::isRecommendTravelIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(recommand)) {
            return candidates;
        }

        List<Candidate> nav = candidates.stream()
                .filter(Objects::nonNull)
                .filter(RecommendTravelRule::isNavigateOrSearchLocation)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(nav)) {
            return candidates;
        }

        // nav is non-empty here, so hasNoDesLocation only checks the slot. If no nav candidate
        // carries a destination slot, the recommendation is kept and every navigate and
        // search-location candidate is removed.
        if (hasNoDesLocation(nav)) {
            candidates.removeAll(nav);
            return candidates;
        } else {
            // These re-filter the full list into the two separate intents that together make up
            // nav.
            List<Candidate> search = filterSearchLocationCandidates(candidates);
            List<Candidate> navigate = filterNavigateCandidates(candidates);

            boolean isHasSearchLocation = !TextUtils.isEmpty(SlotUtils.getSlotNameByCandidates(search, "desLocation"));
            // Search-location is checked first. When both it and navigate carry a destination,
            // search-location wins and navigate is removed along with the recommendation.
            if (isHasSearchLocation) {
                candidates.removeAll(recommand);
                candidates.removeAll(navigate);
                return candidates;
            }
            boolean isHasNavigation = !TextUtils.isEmpty(SlotUtils.getSlotNameByCandidates(navigate, "desLocation"));
            if (isHasNavigation) {
                candidates.removeAll(recommand);
                candidates.removeAll(search);
                return candidates;
            }
            // Reached when neither sub-group on its own reports a destination slot. The list stays
            // as it was.
            return candidates;
        }
    }

    private List<Candidate> filterNavigateCandidates(List<Candidate> candidates) {
        return candidates.stream()
                .filter(Objects::nonNull)
                .filter(RecommendTravelRule::isNavigateIntent)
                .collect(Collectors.toList());
    }

    private List<Candidate> filterSearchLocationCandidates(List<Candidate> candidates) {
        return candidates.stream()
                .filter(Objects::nonNull)
                .filter(RecommendTravelRule::isSearchLocationIntent)
                .collect(Collectors.toList());
    }

    /**
     * Returns false for an empty group, so an empty list is never read as lacking a destination.
     */
    private boolean hasNoDesLocation(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        return TextUtils.isEmpty(SlotUtils.getSlotNameByCandidates(candidates, "desLocation"));
    }

    private static boolean isNavigateIntent(Candidate candidate) {
        return Intention.NAVIGATE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchLocationIntent(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isRecommendTravelIntent(Candidate candidate) {
        return Intention.RECOMMEND_TRAVEL.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Matches either intent by exact ID, giving the combined group used for the first destination
     * check.
     */
    private static boolean isNavigateOrSearchLocation(Candidate candidate) {
        return Intention.NAVIGATE.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId());
    }
}
