/*
 * Resolves a clash between navigate and switch-route candidates by keeping one group and moving it
 * to the end of the list. Both groups are first removed from the given list. The group chosen by
 * VarsUtils.isRunningNavigationApp is then appended, so the list is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class NavigationAndSwitchRouteRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        // 查询当前候选意图列表中是否存在导航意图
        List<Candidate> navigateCandidates = candidates.stream()
                .filter(NavigationAndSwitchRouteRule::isNavigateIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(navigateCandidates)) {
            return candidates;
        }

        // 查询当前候选意图列表中是否存在切换路径意图
        List<Candidate> switchRouteCandidates = candidates.stream()
                .filter(NavigationAndSwitchRouteRule::isSwitchRouteIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(switchRouteCandidates)) {
            return candidates;
        }

        // 只保留其中一类意图，并移到列表末尾
        candidates.removeAll(navigateCandidates);
        candidates.removeAll(switchRouteCandidates);

        if (VarsUtils.isRunningNavigationApp(contexts)) {
            candidates.addAll(switchRouteCandidates);
        } else {
            candidates.addAll(navigateCandidates);
        }

        return candidates;
    }

    /**
     * Exact comparison against the intent ID of the Intention constant.
     */
    private static boolean isNavigateIntent(Candidate candidate) {
        return Intention.NAVIGATE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSwitchRouteIntent(Candidate candidate) {
        return Intention.SWITCH_ROUTE.getIntentId().equals(candidate.getIntentId());
    }
}
