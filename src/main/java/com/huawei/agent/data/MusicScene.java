/*
 * Supplies the rules for music scenes: two DV sound rules for TVs and one default rule for sound
 * boxes, each with a phone, tablet or MTV host. The list is a mutable ArrayList so subclasses such
 * as HwMusicScene can append to it.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.Constraints;
import com.huawei.agent.rule.FilterRule;
import com.huawei.agent.rule.Pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicScene extends HiPlayScene {
    public MusicScene(String sceneName, int priority, @NonNull List<Integer> priors) {
        super(sceneName, priority, priors);
    }

    @Override
    protected List<FilterRule> assembleRules() {
        List<FilterRule> ret = new ArrayList<>(3);

        // Version 1.0 TV rule: any such host qualifies, and the TV only needs the same account.
        ret.add(FilterRule.create("09C_SOUND_1")
                .setPriority(2)
                .setVersion("1.0")
                .setFeatureKey("5")
                .setFeatureValue("feature_property")
                .setSubFeature("dvDmsdpService")
                .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
                .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Collections.singletonList(
                        Constraints.isSameAccount()))));

        // Version 2.0 TV rule with the same feature key and sub-feature, keyed on DV source mask 4
        // on the host and DV sink service mask 4 on the TV.
        ret.add(FilterRule.create("09C_SOUND_2")
                .setPriority(1)
                .setVersion("2.0")
                .setFeatureKey("5")
                .setFeatureValue("feature_property")
                .setSubFeature("dvDmsdpService")
                .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections
                        .singletonList(Constraints.isHostDvSourceMask4())))
                .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Collections
                        .singletonList(Constraints.isTargetDvSinkServiceMask4()))));

        // Sound boxes qualify when found by HiLink or soft bus, under feature key 6.
        ret.add(FilterRule.create("00A_SOUND_1")
                .setPriority(2)
                .setVersion("1.0")
                .setFeatureKey("6")
                .setFeatureValue("feature_default")
                .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
                .setCandidatePattern(Pattern.of(Constraints.isSoundBoxDevice(), Collections.singletonList(
                        Constraints.isFoundByHiLinkOrSoftBus()))));

        return ret;
    }
}
