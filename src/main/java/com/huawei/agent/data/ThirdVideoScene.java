/*
 * A video scene that adds two cast rules, from phone, tablet or similar hosts to TVs, on top of
 * the VideoScene rules, and tracks open and close events of third-party video apps. onInit reads
 * the app list from the fact's "thirdVideoApps" string once app status is ready. The subscriptions
 * are tagged with CATEGORY so that unInit can remove them by that tag before it releases the fact.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.Constraints;
import com.huawei.agent.rule.FilterRule;
import com.huawei.agent.rule.Pattern;
import com.huawei.common.awareness.AppStatus;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 第三方视频场景
 *
 */
@DecisionflowImportable
public class ThirdVideoScene extends VideoScene {
    private static final String CATEGORY = "HiPlayThirdVideo";
    private Fact hiPlayFact;

    @DecisionflowImportable
    public ThirdVideoScene(@NonNull Fact hiPlayFact,
                               int priority,
                              @NonNull List<Integer> targetDeviceTypes) {
        super("CATEGORY_VIDEO", priority, targetDeviceTypes);
        this.hiPlayFact = hiPlayFact;
    }

    /**
     * Adds two rules that share feature key "1" but differ in how strict they are. The priority 1
     * rule, version 2.0, also needs the PC explorer app and isHostDvSourceMask15 on the host, and
     * a TV that passes isTargetDvSinkServiceMask15. The priority 2 rule, version 1.0, needs only
     * the air sharing app on the host, plus a TV whose screen is on and whose Wi-Fi display switch
     * is on.
     */
    private void initRulePhoneOrPadToTV(List<FilterRule> rules) {
        rules.add(FilterRule.create("09C_CAST_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("1")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Arrays.asList(Constraints.isAirSharingAppInstalled(),
                    Constraints.isPcExplorerAppInstalled(), Constraints.isHostDvSourceMask15())))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(),
                Arrays.asList(Constraints.isScreenOn(), Constraints.isTargetDvSinkServiceMask15()))));
        rules.add(FilterRule.create("09C_CAST_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("1")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                    Collections.singletonList(Constraints.isAirSharingAppInstalled())))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(),
                Arrays.asList(Constraints.isScreenOn(), Constraints.isWifiDisplaySwitchOn()))));
    }

    @Override
    protected List<FilterRule> assembleRules() {
        // Appends to the list from VideoScene, so the result holds the three base rules followed
        // by 09C_CAST_2 and then 09C_CAST_1.
        List<FilterRule> rules = super.assembleRules();
        initRulePhoneOrPadToTV(rules);
        return rules;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (!AppStatus.isReady()) {
            return;
        }
        // An empty app list ends init early with a warning; the base init above has already run by
        // then.
        String musicAppList = hiPlayFact.getString("thirdVideoApps");
        if (TextUtils.isEmpty(musicAppList)) {
            Logger.warn(CATEGORY, "Third music app list is null");
            return;
        }
        List<String> musicApps = SystemSettings.convertStrToList(musicAppList);
        // A list that converts to null or to no entries leaves the scene without any app
        // subscriptions.
        if (musicApps == null || musicApps.isEmpty()) {
            return;
        }
        AppStatus.subAppClose(musicApps, CATEGORY);
        AppStatus.subAppOpen(musicApps, CATEGORY);
    }

    @Override
    public void unInit() {
        if (!isInited()) {
            return;
        }
        // Subscriptions are removed only when app status is ready, which mirrors the check in
        // onInit.
        if (AppStatus.isReady()) {
            AppStatus.unSubAppClose(CATEGORY);
            AppStatus.unSubAppOpen(CATEGORY);
        }
        // The fact is released before the base teardown runs.
        hiPlayFact = null;
        super.unInit();
    }
}
