/*
 * Resolves a clash between navigation display-mode or view-switch candidates and camera,
 * night-mode or display-mode candidates. Both groups are collected by intent ID. When both are
 * present, VarsUtils.isMapAtForegroundApp picks which group is removed from the given list in
 * place.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class NavigationWithModeIntentRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        List<Candidate> navigationWithModeList = candidates.stream()
                .filter(this::isModeSwitchIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(navigationWithModeList)) {
            return candidates;
        }

        List<Candidate> displayModeList = candidates.stream()
                .filter(this::isDisplayModeIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(displayModeList)) {
            return candidates;
        }

        // With the map in the foreground, the navigation mode-switch candidates survive and the
        // camera and display group is removed; otherwise the reverse happens. Both groups are
        // never kept together.
        if (VarsUtils.isMapAtForegroundApp(contexts)) {
            candidates.removeAll(displayModeList);
        } else {
            candidates.removeAll(navigationWithModeList);
        }

        return candidates;
    }

    /**
     * Each call builds a fresh fixed-size list of the two navigation mode-switch IDs, which is
     * then checked with contains for every candidate.
     */
    private List<String> modeSwitchIntentIds() {
        return Arrays.asList(Intention.SWITCH_NAVIGATION_DISPLAY_MODE.getIntentId(),
                Intention.SWITCH_NAVIGATION_VIEW.getIntentId());
    }

    /**
     * Holds five IDs drawn from camera, night-mode and display-mode intents. Like the list above,
     * it is rebuilt on each predicate call.
     */
    private List<String> displayModeIntentIds() {
        return Arrays.asList(
                Intention.OPEN_CAMERA.getIntentId(),
                Intention.SWITCH_CAMERA.getIntentId(),
                Intention.TURN_ON_NIGHT_MODE.getIntentId(),
                Intention.SET_NIGHT_MODE.getIntentId(),
                Intention.SET_DISPLAY_MODE.getIntentId());
    }

    private boolean isModeSwitchIntent(Candidate candidate) {
        return modeSwitchIntentIds().contains(candidate.getIntentId());
    }

    private boolean isDisplayModeIntent(Candidate candidate) {
        return displayModeIntentIds().contains(candidate.getIntentId());
    }
}
