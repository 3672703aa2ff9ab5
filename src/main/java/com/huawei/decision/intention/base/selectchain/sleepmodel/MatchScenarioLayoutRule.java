/*
 * Filters a candidate list in place and returns the same list. Fuzzy scenario-layout candidates
 * are removed when the list also holds at least one candidate with a layout-related intent. apply
 * first collects the fuzzy candidates, then the layout ones, and returns the list unchanged if
 * either set is empty.
 */
package com.huawei.decision.intention.base.selectchain.sleepmodel;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class MatchScenarioLayoutRule implements SelectOperation<Candidate> {

    /**
     * 功能描述 需要保留布局的intentId
     *
     * @return java.util.List<java.lang.String>
     */
    private List<String> getLayoutIntentIds() {
        // The fuzzy intent is not in this list, so a fuzzy candidate on its own never triggers its
        // own removal.
        return Arrays.asList(
                Intention.OPEN_SKILL_LEARNING.getIntentId(),
                Intention.MATCH_SKILL_LEARNING.getIntentId(),
                Intention.MATCH_SKILL_LAYOUT.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT.getIntentId(),
                Intention.CREATE_SCENE.getIntentId());
    }


    private static boolean isFuzzyScenarioLayout(Candidate candidate) {
        return Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isLayoutIntent(Candidate candidate) {
        return getLayoutIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contextMap) {
        // An empty context map also returns the list untouched, although the context is not
        // otherwise read in this rule.
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(contextMap)) {
            return candidates;
        }

        List<Candidate> fuzzyLayOutList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(MatchScenarioLayoutRule::isFuzzyScenarioLayout)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(fuzzyLayOutList)) {
            return candidates;
        }

        List<Candidate> intentsMustInclude = candidates.stream()
                .filter(Objects::nonNull)
                .filter(this::isLayoutIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(intentsMustInclude)) {
            return candidates;
        }
        // This changes the caller's list, so that list must be modifiable. Example: [fuzzy layout,
        // skill layout, weather] becomes [skill layout, weather], while [fuzzy layout, weather] is
        // left as it is.
        candidates.removeAll(fuzzyLayOutList);
        return candidates;
    }
}
