/*
 * Selection-chain rule for a mobile-TV device in kids mode: when the candidates contain both an
 * exit-type intent and a visual intent, every exit-type candidate is removed. apply checks the
 * device, the mode, the presence of an exit intent and the presence of a visual intent, in that
 * order. It returns the list untouched at the first check that fails; otherwise it removes the
 * candidates from the passed-in list in place.
 */
package com.huawei.decision.intention.base.selectchain.exitkidsmode;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 儿童模式退出边控规则
 * 移动屏设备处于儿童模式时，若候选中同时存在退出类意图和视觉意图，丢弃退出类意图的候选
 */
public class ExitKidsModeRule implements SelectOperation<Candidate> {

    /**
     * A candidate is exit-type when its intent id equals EXIT_VOICE_ASSISTANT, EXIT_MULTITURN,
     * CANCEL or EXIT. The candidate must be non-null, because no null filter precedes the calls
     * below.
     */
    private static boolean isExitIntent(Candidate candidate) {
        return Intention.EXIT_VOICE_ASSISTANT.getIntentId().equals(candidate.getIntentId())
                || Intention.EXIT_MULTITURN.getIntentId().equals(candidate.getIntentId())
                || Intention.CANCEL.getIntentId().equals(candidate.getIntentId())
                || Intention.EXIT.getIntentId().equals(candidate.getIntentId());
    }


    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //非移动屏不处理
        if (!DeviceStatus.STATUS_MOBILE_TV.getVtId().equals(VarsUtils.getDeviceVtId(vars))) {
            return candidates;
        }
        //非儿童模式不处理
        if (!VarsUtils.isKidsMode(vars)) {
            return candidates;
        }

        // 不存在退出意图不处理
        List<Candidate> exitIntentCandidate = candidates.stream()
                .filter(candidate -> isExitIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exitIntentCandidate)) {
            return candidates;
        }

        //不存在视觉意图的话,不过滤退出意图
        List<Candidate> visualIntentCandidate = candidates.stream()
                .filter(candidate -> VisualIntentDecisionUtils.isVisualIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(visualIntentCandidate)) {
            return candidates;
        }

        // removeAll changes the caller's list in place, and that same list is returned.
        candidates.removeAll(exitIntentCandidate);
        return candidates;
    }
}
