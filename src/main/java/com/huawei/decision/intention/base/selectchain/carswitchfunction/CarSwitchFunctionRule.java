/*
 * Selection-chain rule that, on devices for which VarsUtils.isX1F1EvDevice holds, drops every
 * SET_DISPLAY_MODE candidate when a CARCONTROL_SET_MODE candidate is also present. apply runs a
 * series of early-exit checks and changes the list only at the very end. That change is made in
 * place, and the same list object is returned; in every other case the list comes back untouched.
 */
package com.huawei.decision.intention.base.selectchain.carswitchfunction;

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

/**
 * 车机切换功能边控规则
 * X1F1 EV设备上，当SET_DISPLAY_MODE意图和CARCONTROL_SET_MODE意图同时出现在候选中时，丢弃SET_DISPLAY_MODE意图的候选
 */
public class CarSwitchFunctionRule implements SelectOperation<Candidate> {

    private static boolean isSetDisplayModeCandidate(Candidate candidate) {
        return Intention.SET_DISPLAY_MODE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCarControlSetModeCandidate(Candidate candidate) {
        return Intention.CARCONTROL_SET_MODE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // Empty or null candidates or vars end the rule here, so the device check below never
        // reads a missing map.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        if (!VarsUtils.isX1F1EvDevice(vars)) {
            return candidates;
        }

        // Null entries are skipped before the intent-id test, because isSetDisplayModeCandidate
        // dereferences the candidate.
        List<Candidate> setDisplayCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isSetDisplayModeCandidate(candidate))
                .collect(Collectors.toList());
        // 是否存在SET_DISPLAY_MODE意图候选
        if (CollectionUtils.isEmpty(setDisplayCandidates)) {
            return candidates;
        }

        List<Candidate> carControlSetModeCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isCarControlSetModeCandidate(candidate))
                .collect(Collectors.toList());
        // 是否存在CARCONTROL_SET_MODE意图候选
        if (CollectionUtils.isEmpty((carControlSetModeCandidates))) {
            return candidates;
        }

        // Reached only when both intents are present; for example, [SET_DISPLAY_MODE,
        // CARCONTROL_SET_MODE, X] becomes [CARCONTROL_SET_MODE, X]. removeAll drops every element
        // equal to a collected one and changes the caller's list, so that list must be modifiable.
        candidates.removeAll(setDisplayCandidates);
        return candidates;
    }
}
