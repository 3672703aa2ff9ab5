/*
 * Filters intent candidates for car head units through the shared filter-chain base rule. The
 * instance initializer builds a fixed, ordered list of twelve constraint patterns and registers it
 * with setPatterns when the rule is constructed. Eleven patterns come from inherited getters; the
 * twelfth is the local smart-home check held in the constraint field. filterCandidates rejects
 * empty input and otherwise hands the candidates and variables to the inherited filter2.
 */
package com.huawei.decision.intention.builtincar.filter;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.filterchain.BaseIntentFilterRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotNameJudgmentsIntentListUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 车机复合规则
 *
 */
public class BuiltinCarIntentFilterRuleImpl extends BaseIntentFilterRule {
    private static final int RULE_CAPACITY = 12;

    /**
     * Get constraint
     */
    public Constraint<Candidate> getConstraint() {
        return constraint;
    }

    /**
     * Must stay above the initializer block, because that block reads this field when it adds the
     * tenth pattern.
     */
    private Constraint<Candidate> constraint = (candidate, vars) -> isOpenQaMultiturn(candidate, vars);

    {
        // The capacity of twelve matches the number of patterns added below, so the list never
        // grows. The patterns are registered in exactly this order.
        List<Pattern<Candidate>> ruleList = new ArrayList<>(RULE_CAPACITY);
        ruleList.add(Pattern.ofConstraint(getOpenQaConstraint()));
        ruleList.add(Pattern.ofConstraint(getContinuousListeningConstraint()));
        ruleList.add(Pattern.ofConstraint(getHicarCallInConstraint()));
        ruleList.add(Pattern.ofConstraint(getCoordinateConstraint()));
        ruleList.add(Pattern.ofConstraint(getSearchMediaConstraint()));
        ruleList.add(Pattern.ofConstraint(getInterruptConstraint()));
        ruleList.add(Pattern.ofConstraint(getOpenChannelConstraint()));
        ruleList.add(Pattern.ofConstraint(getVideoEntityConstraint()));
        ruleList.add(Pattern.ofConstraint(getVisionModeConstraint()));
        ruleList.add(Pattern.ofConstraint(constraint));
        ruleList.add(Pattern.ofConstraint(getMatchLayoutConstraint()));
        ruleList.add(Pattern.ofConstraint(getCheerUpConstraint()));
        setPatterns(ruleList);
    }

    /**
     * Accepts a candidate only when every check passes. The device vtId must equal the
     * STATUS_BUILTIN_CAR vtId, and no other car variant qualifies. The sub-domain must be smart
     * home, the intent id must not be in the excluded smart-home list, and the candidate must
     * carry none of the smart-home slot names. A candidate with no DomainInfo has sub-domain "",
     * so it fails the sub-domain check. Calling equals on the enum value means a null device vtId
     * gives false rather than an exception.
     */
    private static boolean isOpenQaMultiturn(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }

        if (!DeviceStatus.STATUS_BUILTIN_CAR.getVtId().equals(VarsUtils.getDeviceVtId(vars))) {
            return false;
        }

        if (!IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId())) {
            return false;
        }

        if (IntentDecisionUtils.getUnCarControlSmartHoneIntentIds().contains(candidate.getIntentId())) {
            return false;
        }

        return !SlotUtils.isContainSlotName(candidate, SlotNameJudgmentsIntentListUtils.getSlotNameForSmartHomeList());
    }

    @Override
    public Optional<List<Candidate>> filterCandidates(List<Candidate> candidates, Map<String, Object> variables) {
        // Empty or null candidates or variables give an empty result, not the original list.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(variables)) {
            return Optional.empty();
        }
        // ofNullable turns a null from filter2 into Optional.empty().
        return Optional.ofNullable(filter2(candidates, variables));
    }
}
