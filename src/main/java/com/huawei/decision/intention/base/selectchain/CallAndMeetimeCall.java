/*
 * Resolves a clash between the CALL intent and the MEETIME_CALL intent. It acts only when both are
 * present. In that case it removes every candidate of both kinds and adds back a single one. That
 * is the first CALL candidate when the vars config says the device supports calls, or otherwise
 * the first MEETIME_CALL candidate. The caller's list is changed in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class CallAndMeetimeCall implements SelectOperation<Candidate> {
    private static boolean isCallIntent(Candidate candidate) {
        return Intention.CALL.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isMeetimeCallIntent(Candidate candidate) {
        return Intention.MEETIME_CALL.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 同时命中打电话与畅连通话意图时，设备支持打电话则只保留一个打电话候选，否则只保留一个畅连通话候选
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }

        List<Candidate> callCandidates = candidates.stream().filter(candidate -> isCallIntent(candidate)).collect(
            Collectors.toList());
        if (CollectionUtils.isEmpty(callCandidates)) {
            return candidates;
        }
        List<Candidate> meetimeCallCandidates = candidates.stream()
            .filter(candidate -> isMeetimeCallIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(meetimeCallCandidates)) {
            return candidates;
        }

        // Both groups are removed before one is added back, so exactly one candidate of the two
        // kinds survives. For example, two CALL candidates and one MEETIME_CALL candidate on a
        // call-capable device leave one CALL candidate. That candidate is appended at the end of
        // the list rather than kept at its earlier position.
        candidates.removeAll(callCandidates);
        candidates.removeAll(meetimeCallCandidates);

        if (VarsUtils.isSupportCall(varsConfig)) {
            if (CollectionUtils.isNotEmpty(callCandidates)) {
                candidates.add(callCandidates.get(0));
            }
        } else {
            if (CollectionUtils.isNotEmpty(meetimeCallCandidates)) {
                candidates.add(meetimeCallCandidates.get(0));
            }
        }
        return candidates;
    }
}
