/*
 * Resolves a clash between back-to-navigation and navigate candidates by removing one of the two
 * groups from the candidate list in place. Which group goes depends on whether
 * VarsUtils.isRunningNavigationApp reports a running navigation app. The two private predicates
 * match candidates by exact intent ID against the Intention constants. apply returns the same list
 * it was given, so the caller must pass a mutable list.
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

public class BackToNavigationClashRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        // An empty candidate list or an empty context map is returned untouched, since the
        // navigation-app check below needs the context.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        List<Candidate> backToNavigationCandidates = candidates.stream()
                .filter(BackToNavigationClashRule::isBackToNavigationIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(backToNavigationCandidates)) {
            return candidates;
        }

        List<Candidate> navigateCandidates = candidates.stream()
                .filter(BackToNavigationClashRule::isNavigateIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(navigateCandidates)) {
            return candidates;
        }

        // Both groups are present here. With navigation running the back-to-navigation candidates
        // survive; otherwise the navigate candidates survive.
        if (VarsUtils.isRunningNavigationApp(contexts)) {
            candidates.removeAll(navigateCandidates);
        } else {
            candidates.removeAll(backToNavigationCandidates);
        }

        return candidates;
    }

    private static boolean isBackToNavigationIntent(Candidate candidate) {
        return Intention.BACKTO_NAVIGATION.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isNavigateIntent(Candidate candidate) {
        return Intention.NAVIGATE.getIntentId().equals(candidate.getIntentId());
    }
}
