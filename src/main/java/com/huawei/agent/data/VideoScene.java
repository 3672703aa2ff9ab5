/*
 * Defines the cast rules for a video category. assembleRules builds a new list on each call with
 * three FilterRule entries: two for extending a phone to a tablet and one for casting from a
 * phone, tablet or similar host to a display screen. Subclasses take this list and append their
 * own rules to it. The category, priority and target device types pass straight through to
 * HiPlayScene.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.Constraints;
import com.huawei.agent.rule.FilterRule;
import com.huawei.agent.rule.Pattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 视频场景
 *
 */
public class VideoScene extends HiPlayScene {
    public VideoScene(String category,
                         int priority,
                         @NonNull List<Integer> targetDeviceTypes) {
        super(category, priority, targetDeviceTypes);
    }


    /**
     * The candidate pattern has no extra constraints, so any display-screen device matches once
     * the host has the air sharing app and projection source mode two.
     */
    private void initRulePhoneOrPadToDisplayScreen(List<FilterRule> rules) {
        rules.add(FilterRule.create("A02_CAST_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("4")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                    Arrays.asList(Constraints.isAirSharingAppInstalled(),
                        Constraints.isHostProjectionSourceModeTwo())))
            .setCandidatePattern(Pattern.of(Constraints.isDisplayScreenDevice(), Collections.emptyList())));
    }

    /**
     * Both rules use feature key "3" and sub-feature "multiScreenAssistantService". The priority
     * 1, version 2.0 rule adds a multi-screen source mask check on the host. The priority 2,
     * version 1.0 rule instead requires the tablet to be on the same account.
     */
    private void initRulePhoneToPad(List<FilterRule> rules) {
        rules.add(FilterRule.create("011_PHONEEXTEND_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("3")
            .setFeatureValue("feature_property")
            .setSubFeature("multiScreenAssistantService")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Arrays.asList(Constraints.isHostPadCollaborationSupported(),
                    Constraints.isHostMultiScreenSourceMask4())))
            .setCandidatePattern(Pattern.of(Constraints.isTabletDevice(),
                Arrays.asList(Constraints.isPadCollaborationAppInstalled(), Constraints.isTabletDevice()))));
        rules.add(FilterRule.create("011_PHONEEXTEND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("3")
            .setFeatureValue("feature_property")
            .setSubFeature("multiScreenAssistantService")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Collections.singletonList(Constraints.isHostPadCollaborationSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isTabletDevice(),
                Arrays.asList(Constraints.isSameAccount(), Constraints.isPadCollaborationAppInstalled()))));

    }

    @Override
    protected List<FilterRule> assembleRules() {
        // The capacity of 3 matches the rules added here; rules that subclasses append grow the
        // list past it.
        List<FilterRule> rules = new ArrayList<>(3);
        initRulePhoneToPad(rules);
        // The phone-to-pad rules come first and the display-screen rule comes after them, which
        // fixes their order in the result.
        initRulePhoneOrPadToDisplayScreen(rules);
        return rules;
    }
}
