/*
 * Runs the phone play-control selection rule and then sets the error-code flags; an empty rule
 * result falls back to the input list, and empty input or empty variables skip the rule entirely.
 */
package com.huawei.decision.intention.base.playcontrol;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.phone.mediaplaycontrol.PhonePlayControlIntentSelectRule;
import com.huawei.decision.util.IntentDecisionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 播控意图仲裁
 */
public class PlayControlRule {
    private static Optional wrapOptional(List list) {
        // Optional.of needs a non-null list, which applyPhoneRule guarantees because an empty or
        // null list returns earlier.
        return Optional.of(list);
    }

    /**
     * 手机仲裁
     *
     * @param candidateList 输入的候选domain
     * @param variables 上下文变量
     * @param decisionPoints 决策点
     * @return 获取到的domain
     */
    public Optional<List<Candidate>> applyPhoneRule(
            List<Candidate> candidateList, Map<String, Object> variables, ResultIntent decisionPoints) {
        if (CollectionUtils.isEmpty(candidateList)
                || MapUtils.isEmpty(variables)) {
            return Optional.ofNullable(candidateList);
        }
        PhonePlayControlIntentSelectRule phonePlayControlIntentSelectRule =
                new PhonePlayControlIntentSelectRule();
        Optional<List<Candidate>> optionalList =
                phonePlayControlIntentSelectRule.selectOptionalResult(
                        candidateList, variables, decisionPoints);
        // The flags are set after the rule has run, whatever it returned.
        IntentDecisionUtils.setErrorCodeFlag(decisionPoints, variables);
        return optionalList.map(Optional::of).orElseGet(() -> wrapOptional(candidateList));
    }
}
