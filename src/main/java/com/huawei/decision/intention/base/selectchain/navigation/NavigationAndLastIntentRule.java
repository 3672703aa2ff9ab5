/*
 * Settles a clash on phone or pad devices between how-far candidates and alarm or timer
 * candidates, removing groups from the given list in place and returning it. Each group is
 * collected by exact intent ID. The rule acts only when a how-far candidate and at least one alarm
 * or timer candidate exist. A running navigation app keeps how-far; otherwise the last intent read
 * from the context decides between keeping timer or alarm.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class NavigationAndLastIntentRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        // 非手机/平板场景直接返回
        if (!VarsUtils.isPhoneOrPadDevice(contexts)) {
            return candidates;
        }

        // 查询距离
        List<Candidate> checkHowFar = candidates.stream()
                .filter(Objects::nonNull)
                .filter(NavigationAndLastIntentRule::isCheckHowFarIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(checkHowFar)) {
            return candidates;
        }

        // 查询闹钟
        List<Candidate> checkAlarm = candidates.stream()
                .filter(Objects::nonNull)
                .filter(NavigationAndLastIntentRule::isCheckAlarmIntent)
                .collect(Collectors.toList());

        // 计时器
        List<Candidate> checkTimer = candidates.stream()
                .filter(Objects::nonNull)
                .filter(NavigationAndLastIntentRule::isCheckTimerIntent)
                .collect(Collectors.toList());
        // Nothing to arbitrate when neither alarm nor timer competes with how-far. For example,
        // how-far plus timer passes this check, while how-far alone does not.
        if (CollectionUtils.isEmpty(checkAlarm) && CollectionUtils.isEmpty(checkTimer)) {
            return candidates;
        }

        // With navigation running, both the alarm and timer groups are dropped. An empty group
        // makes its removeAll a no-op.
        if (VarsUtils.isRunningNavigationApp(contexts)) {
            // 正在导航中，保留查询距离
            candidates.removeAll(checkAlarm);
            candidates.removeAll(checkTimer);
        } else {
            // 上一个意图属于计时器领域时保留计时器
            String lastIntent = VarsUtils.getLastIntent(contexts);
            // This is a prefix match against the timer sub-domain ID, so any intent in that
            // sub-domain keeps the timer candidates, not only CHECK_TIMER itself. How-far is
            // dropped in both branches.
            if (lastIntent.startsWith(IntentionDomain.CHECK_TIMER.getSubDomainId())) {
                candidates.removeAll(checkHowFar);
                candidates.removeAll(checkAlarm);
            } else { // 否则保留闹钟
                candidates.removeAll(checkHowFar);
                candidates.removeAll(checkTimer);
            }
        }

        return candidates;
    }

    /**
     * Matching is by exact intent ID. The stream filters above remove null candidates before these
     * predicates run.
     */
    private static boolean isCheckHowFarIntent(Candidate candidate) {
        return Intention.CHECK_HOWFAR.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCheckAlarmIntent(Candidate candidate) {
        return Intention.CHECK_ALARM.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCheckTimerIntent(Candidate candidate) {
        return Intention.CHECK_TIMER.getIntentId().equals(candidate.getIntentId());
    }
}
