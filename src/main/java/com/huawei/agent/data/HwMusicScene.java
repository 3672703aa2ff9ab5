/*
 * Adds two TV cast rules to the music scene's three sound rules under the "CATEGORY_HW_MUSIC"
 * scene name; this relies on MusicScene returning a mutable list, since the base class's empty
 * list would reject add.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.Constraints;
import com.huawei.agent.rule.FilterRule;
import com.huawei.agent.rule.Pattern;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Filter device type for Music scenario.
 */
@DecisionflowImportable
public class HwMusicScene extends MusicScene {
    @DecisionflowImportable
    public HwMusicScene(@NonNull Fact fact, int priority, @NonNull List<Integer> priors) {
        super("CATEGORY_HW_MUSIC", priority, priors);
    }

    @Override
    protected List<FilterRule> assembleRules() {
        List<FilterRule> ret = super.assembleRules();

        // Version 2.0 rule: the phone, tablet or MTV host must pass the air-sharing and
        // PC-explorer app checks plus DV source mask 15, and the TV needs its screen on and DV
        // sink service mask 15.
        ret.add(FilterRule.create("09C_CAST_2")
                .setPriority(1)
                .setVersion("2.0")
                .setFeatureKey("4")
                .setFeatureValue("feature_prior")
                .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Arrays.asList(
                        Constraints.isAirSharingAppInstalled(),
                        Constraints.isPcExplorerAppInstalled(),
                        Constraints.isHostDvSourceMask15())))
                .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Arrays.asList(
                        Constraints.isScreenOn(),
                        Constraints.isTargetDvSinkServiceMask15()))));

        // Version 1.0 rule asking less of the host, only the air-sharing check, but needing a TV
        // whose screen and wifi display switch are both on.
        ret.add(FilterRule.create("09C_CAST_1")
                .setPriority(2)
                .setVersion("1.0")
                .setFeatureKey("4")
                .setFeatureValue("feature_prior")
                .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections
                        .singletonList(Constraints.isAirSharingAppInstalled())))
                .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Arrays.asList(
                        Constraints.isScreenOn(),
                        Constraints.isWifiDisplaySwitchOn()))));

        return ret;
    }
}
