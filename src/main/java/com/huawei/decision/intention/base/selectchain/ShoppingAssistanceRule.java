/*
 * Collapses several shopping intents recognised at the same time into one. When at least two
 * candidates carry the visual-distribution QA, shopping or commodity-search intent id, all of them
 * are removed, and the first one produced by the inherited sort is put at the front of the list.
 * The constructor registers one pattern per intent, built from the three constraint fields, as the
 * sort rules of the parent class. apply then filters, sorts and splices the caller's list in
 * place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 多个购物相关意图同时命中时，按优先级排序后只保留第一个。
 */
public class ShoppingAssistanceRule extends SortRule<Candidate> implements SelectOperation<Candidate> {
    /**
     * Initial capacity for the three patterns the constructor adds.
     */
    private static final int patternCount = 3;

    /**
     * Serves both as the position where the winner is inserted in the candidates and as the index
     * of the winner within the sorted list.
     */
    private static final int defaultIndex = 0;

    /**
     * Each constraint matches a single intent id and rejects a null candidate. The context
     * argument is not consulted.
     */
    private Constraint<Candidate> visualDistributionQaConstraint = (candidate, context) -> {
        if (candidate == null) {
            return false;
        }

        return Intention.VISUAL_DISTRIBUTION_QA.getIntentId().equals(candidate.getIntentId());
    };

    private Constraint<Candidate> huaweiShoppingConstraint = (candidate, context) -> {
        if (candidate == null) {
            return false;
        }

        return Intention.HUAWEI_SHOPPING.getIntentId().equals(candidate.getIntentId());
    };

    private Constraint<Candidate> searchCommodityConstraint = (candidate, context) -> {
        if (candidate == null) {
            return false;
        }

        return Intention.SEARCH_COMMODITY.getIntentId().equals(candidate.getIntentId());
    };

    /**
     * The patterns are registered in the order VISUAL_DISTRIBUTION_QA, HUAWEI_SHOPPING,
     * SEARCH_COMMODITY. These are the sort rules that sort in apply is given.
     */
    public ShoppingAssistanceRule() {
        List<Pattern<Candidate>> patterns = new ArrayList<>(patternCount);

        patterns.add(Pattern.<Candidate>ofConstraint(visualDistributionQaConstraint));
        patterns.add(Pattern.<Candidate>ofConstraint(huaweiShoppingConstraint));
        patterns.add(Pattern.<Candidate>ofConstraint(searchCommodityConstraint));
        setSortRules(patterns);
    }

    /**
     * Keeps, in their original order, the candidates whose intent id is one of the same three ids
     * that the constraints test.
     */
    private List<Candidate> filterShoppingCandidates(List<Candidate> candidates) {
        List<String>intentIds = Arrays.asList(Intention.VISUAL_DISTRIBUTION_QA.getIntentId(),
                Intention.HUAWEI_SHOPPING.getIntentId(), Intention.SEARCH_COMMODITY.getIntentId());
        return candidates.stream().filter(c -> containsIntent(intentIds, c)).collect(Collectors.toList());
    }

    private static boolean containsIntent(List<String> intentIds, Candidate candidate) {
        return intentIds.contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> context) {
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }

        List<Candidate> filteredCandidates = filterShoppingCandidates(candidates);
        // Goes on only when there are two or more shopping candidates. A single one needs no
        // arbitration and stays where it is.
        if (!CollectionUtils.isNotEmpty(filteredCandidates) || filteredCandidates.size() < 2) {
            return candidates;
        }

        List<Candidate> filteredSortedList = sort(filteredCandidates, context);
        if (CollectionUtils.isNotEmpty(filteredSortedList)){
            // removeAll drops every element equal to a shopping candidate, duplicates included,
            // and changes the caller's list, so that list must be modifiable. Example: [A,
            // SEARCH_COMMODITY, HUAWEI_SHOPPING] becomes [A]. The first sorted shopping candidate
            // is then inserted at index 0, giving [winner, A].
            candidates.removeAll(filteredCandidates);
            candidates.add(defaultIndex, filteredSortedList.get(defaultIndex));
        }

        return candidates;
    }

    public Constraint<Candidate> getHuaweiShoppingConstraint() {
        return huaweiShoppingConstraint;
    }

    public Constraint<Candidate> getSearchCommodityConstraint() {
        return searchCommodityConstraint;
    }

    public Constraint<Candidate> getVisualDistributionQaConstraint() {
        return visualDistributionQaConstraint;
    }
}
