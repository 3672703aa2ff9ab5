/*
 * Works only on candidates in the travel map and navigation sub-domain, grouping them by intent ID
 * suffix. The 0001/0002 group is removed from the list in place only under the condition stated on
 * the class. Each step returns the list unchanged as soon as a required group is empty.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 出行地图导航领域中，若以0012结尾的意图与以0001或0002结尾的意图均为FOLLOWUP任务，则移除以0001或0002结尾的候选项
 */
public class NavigationFilterSelectRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        // Only candidates whose sub-domain ID equals the travel map and navigation one are
        // considered. Candidates from other domains are never removed by this rule.
        List<Candidate> travelMapAndNavigationList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(NavigationFilterSelectRule::isTravelMapAndNavigationDomain)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(travelMapAndNavigationList)) {
            return candidates;
        }

        List<Candidate> navigationList = travelMapAndNavigationList.stream()
                .filter(NavigationFilterSelectRule::isIntentId0012)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(navigationList)) {
            return candidates;
        }

        List<Candidate> intentIdList = travelMapAndNavigationList.stream()
                .filter(NavigationFilterSelectRule::isIntentId0001Or0002)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(intentIdList)) {
            return candidates;
        }

        // navigationList is reused to hold both groups so that a single allMatch covers them. One
        // non-FOLLOWUP candidate in either group, for example a 0012 candidate with another task
        // type, leaves every candidate in place.
        navigationList.addAll(intentIdList);
        boolean allMatch = navigationList.stream().allMatch(NavigationFilterSelectRule::isFollowupTask);
        if (!allMatch) {
            return candidates;
        }

        candidates.removeAll(intentIdList);
        return candidates;
    }

    private static boolean isTravelMapAndNavigationDomain(Candidate candidate) {
        return IntentionDomain.TRAVEL_MAP_AND_NAVIGATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isIntentId0012(Candidate candidate) {
        // This is a suffix match on the intent ID, so any ID ending in 0012 qualifies regardless
        // of its prefix.
        return candidate.getIntentId().endsWith("0012");
    }

    private static boolean isIntentId0001Or0002(Candidate candidate) {
        return candidate.getIntentId().endsWith("0001") || candidate.getIntentId().endsWith("0002");
    }

    private static boolean isFollowupTask(Candidate candidate) {
        // Exact match against "FOLLOWUP". A null task type counts as not followup.
        return "FOLLOWUP".equals(candidate.getTaskType());
    }
}
