/*
 * Removes search-cate candidates whenever at least one search-cate-coupon candidate is also
 * present, keeping the coupon search. The list is changed in place and returned. The context map
 * is read only by the emptiness guard, yet an empty map still skips the rule.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SearchCateCouponAndSearchCateRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        List<Candidate> searchcateCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchCateCouponAndSearchCateRule::isSearchCateIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchcateCandidates)) {
            return candidates;
        }

        List<Candidate> searchCateCouponCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchCateCouponAndSearchCateRule::isSearchCateCouponIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCateCouponCandidates)) {
            return candidates;
        }

        // Only the search-cate group is dropped. For example, [searchCate, searchCateCoupon,
        // other] becomes [searchCateCoupon, other].
        candidates.removeAll(searchcateCandidates);
        return candidates;
    }

    /**
     * Both predicates compare the intent ID exactly. Nulls are filtered out before they run.
     */
    private static boolean isSearchCateIntent(Candidate candidate) {
        return Intention.SEARCH_CATE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchCateCouponIntent(Candidate candidate) {
        return Intention.SEARCH_CATE_COUPON.getIntentId().equals(candidate.getIntentId());
    }
}
