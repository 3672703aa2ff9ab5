/*
 * Applies on the built-in car. When a follow-up confirmation candidate and an exit candidate are
 * both present, every exit candidate is removed, so the ongoing multi-turn step is answered rather
 * than exited. A follow-up confirmation is a deny, select or confirm intent matched by name, with
 * task type FOLLOWUP. The device check comes first, then both groups are collected with nulls
 * skipped. The caller's list is modified in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 说退出决策confirm/退出问题
 */
public class ConfirmAndExitRule implements SelectOperation<Candidate> {
    /**
     * Confirmation intents are matched by intent name, while exit intents are matched by intent
     * id. The two helpers therefore read different Intention fields.
     */
    private List<String> getConfirmIntentNames() {
        return Arrays.asList(Intention.DENY.getIntentName(), Intention.SELECT.getIntentName(),
                Intention.CONFIRM.getIntentName());
    }

    /**
     * Each of the three exit ids listed here counts as an exit intent.
     */
    private List<String> getExitIntentIds() {
        return Arrays.asList(
                Intention.EXIT.getIntentId(),
                Intention.EXIT_MULTITURN.getIntentId(),
                Intention.EXIT_ONLY.getIntentId());
    }

    /**
     * Both conditions are needed. A deny, select or confirm candidate whose task type is not
     * FOLLOWUP does not block the exit intents.
     */
    private boolean isFollowupConfirmIntent(Candidate candidate) {
        return getConfirmIntentNames().contains(candidate.getIntentName())
                && "FOLLOWUP".equals(candidate.getTaskType());
    }

    private boolean isExitIntent(Candidate candidate) {
        return getExitIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 当候选项存在 confirm 多轮状态时，添加用户说 ”退出“ 规则
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }
        if (!VarsUtils.isBelongTheDevice(varsConfig, DeviceStatus.STATUS_BUILTIN_CAR)) {
            return candidates;
        }

        List<Candidate> followupConfirmIntents = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isFollowupConfirmIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(followupConfirmIntents)) {
            return candidates;
        }
        List<Candidate> exitIntents = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isExitIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exitIntents)) {
            return candidates;
        }

        candidates.removeAll(exitIntents);
        return candidates;
    }
}
