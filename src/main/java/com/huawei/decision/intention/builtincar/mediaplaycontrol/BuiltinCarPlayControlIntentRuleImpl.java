/*
 * Decides play-control intents for car head units on top of the HD play-control rule.
 * getFilteredCandidates first tries slot-name disambiguation and keeps that result only for the
 * builtin-car device; otherwise it falls back to the candidates that contain play.
 * filterByResultIntent uses the inherited decideIntents and keeps the input candidates when no
 * decision is made.
 */
package com.huawei.decision.intention.builtincar.mediaplaycontrol;

import com.huawei.decision.intention.base.selectchain.CarDecisionBySlotNameRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.hd.mediaplaycontrol.HdPlayControllntentRule;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 车机控制播放相关意图决策
 *
 */
public class BuiltinCarPlayControlIntentRuleImpl extends HdPlayControllntentRule {

    public Optional<List<Candidate>> filterByResultIntent(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent rsp) {
        // Any missing input passes the candidates through unchanged. A null candidates list yields
        // Optional.empty().
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars) || (rsp == null)) {
            return Optional.ofNullable(candidates);
        }

        // map wraps the decideIntents value so that orElseGet can supply Optional.of(candidates)
        // when decideIntents returns empty. Candidates is non-empty here, so Optional.of cannot
        // throw.
        return decideIntents(candidates, vars, rsp).map(Optional::of).orElseGet(() -> toOptional(candidates));
    }

    /**
     * The raw types let the fallback Optional match the type that the mapped decideIntents result
     * expects.
     */
    private static Optional toOptional(List candidates) {
        return Optional.of(candidates);
    }

    @Override
    public List<Candidate> getFilteredCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        // 使用已有槽位进行消歧 满足条件则消歧成功保留所有包含槽位为已有槽位的候选
        List<Candidate> candidateList = new CarDecisionBySlotNameRule().filterControlCandidates(candidates);
        // The slot-name result wins only when it is non-empty and the variables identify the
        // builtin-car device.
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_BUILTIN_CAR)
            && CollectionUtils.isNotEmpty(candidateList)) {
            return candidateList;
        }
        return PlayControlIntentUtils.getContainPlayCandidates(candidates, vars);
    }
}
