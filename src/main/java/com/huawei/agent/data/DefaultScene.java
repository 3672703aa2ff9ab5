/*
 * Defines the default-category scene: the constructor registers it under CATEGORY_DEFAULT with the
 * business id and card sources, and assembleRules returns its device-matching rules. Each rule
 * pairs a host pattern with a candidate pattern, and each pattern is a device-type constraint plus
 * a list of extra constraints. A rule also carries a priority, version, feature key, feature value
 * and sometimes a sub-feature. The private init methods append rules to one shared list in the
 * order assembleRules calls them. Several feature keys have both a 1.0 rule with priority 2 and a
 * 2.0 rule with priority 1 whose constraints change those of the 1.0 rule.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.AtomConstraint;
import com.huawei.agent.rule.Constraints;
import com.huawei.agent.rule.FilterRule;
import com.huawei.agent.rule.Pattern;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@DecisionflowImportable
public class DefaultScene extends HiPlayScene {

    @DecisionflowImportable
    public DefaultScene(int business, @NonNull List<Integer> needCardSources) {
        // business and needCardSources pass unchanged to HiPlayScene along with the fixed category
        // name.
        super("CATEGORY_DEFAULT", business, needCardSources);
    }

    @Override
    protected List<FilterRule> assembleRules() {
        // The capacity RULE_NUM equals the 18 rules added by the calls below, so the list does not
        // need to grow. A rule added without raising it still works; the list just resizes.
        List<FilterRule> filterRules = new ArrayList<>(RULE_NUM);

        // List order follows these calls, not the feature keys. For example, the car rule with key
        // 18 is added after the printer rule with key 19.
        initRulePhoneOrPadToTv(filterRules);

        initRulePhoneToPc(filterRules);

        initRulePhoneToPad(filterRules);

        initRulePhoneOrPadToSoundBox(filterRules);

        initRuleDistributeCameraToPhone(filterRules);

        initRuleDistributeCameraToPad(filterRules);

        initRulePadToPhone(filterRules);

        initRuleHemingway(filterRules);

        initRulePadPullPc(filterRules);

        initRulePhoneOrPadToDisplayScreen(filterRules);

        initRulePhoneOrPadToPrinter(filterRules);

        initRulePhoneToCarForDisplaySuperLauncher(filterRules);

        initRulePhoneOrPadToMusicMain(filterRules);
        return filterRules;
    }

    /**
     * Initial capacity for the rule list; it matches the number of rules added in assembleRules.
     */
    private static final int RULE_NUM = 18;

    /**
     * One rule: a phone host supporting Super Launcher as source, with a car-machine candidate
     * supporting it as sink.
     */
    private void initRulePhoneToCarForDisplaySuperLauncher(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("083_SUPERLAUNCHER_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("18")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Collections.singletonList(Constraints.isSourceSuperLauncherSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isCarMachineDevice(),
                Collections.singletonList(Constraints.isSinkSuperLauncherSupported()))));
    }

    /**
     * Any phone, tablet or MTV host, with no extra host constraint. The sound box candidate must
     * be found by HiLink or SoftBus.
     */
    private void initRulePhoneOrPadToSoundBox(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("00A_SOUND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("12")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
            .setCandidatePattern(Pattern.of(Constraints.isSoundBoxDevice(),
                Collections.singletonList(Constraints.isFoundByHiLinkOrSoftBus()))));
    }

    /**
     * Printer rule that lists no extra constraints on either side.
     */
    private void initRulePhoneOrPadToPrinter(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("A09_PRINT_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("19")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
            .setCandidatePattern(Pattern.of(Constraints.isPrinterDevice(), Collections.emptyList())));
    }

    /**
     * Both camera rules use feature key 13 and the same host constraints: camera controller and DV
     * source service. They differ only in id and in the candidate's device type, which is phone
     * here and tablet in the next method.
     */
    private void initRuleDistributeCameraToPhone(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("00E_CAMERA_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("13")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Arrays.asList(Constraints.isCameraControllerSupported(), Constraints.isDvSourceServiceSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isPhoneDevice(), Arrays
                .asList(Constraints.isDistributedCameraSupported(), Constraints.isTargetDvSinkServiceMask1()))));
    }

    /**
     * Tablet-candidate twin of the phone camera rule above.
     */
    private void initRuleDistributeCameraToPad(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("011_CAMERA_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("13")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Arrays.asList(Constraints.isCameraControllerSupported(), Constraints.isDvSourceServiceSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isTabletDevice(), Arrays
                .asList(Constraints.isDistributedCameraSupported(), Constraints.isTargetDvSinkServiceMask1()))));
    }

    /**
     * Two rules under feature key 10. The 2.0 rule adds the host multi-screen source mask
     * constraint and is added ahead of its 1.0 counterpart, unlike the TV and pad pairs. Both
     * leave the PC candidate without extra constraints.
     */
    private void initRulePhoneToPc(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("00C_PHONEEXTEND_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("10")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Arrays.asList(Constraints.isHostPcCollaborationSupported(), Constraints.isHostMultiScreenSourceMask4())))
            .setCandidatePattern(Pattern.of(Constraints.isPcDevice(), Collections.emptyList())));

        filterRules.add(FilterRule.create("00C_PHONEEXTEND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("10")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Collections.singletonList(Constraints.isHostPcCollaborationSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isPcDevice(), Collections.emptyList())));
    }

    /**
     * Tablet or MTV host paired with a PC candidate. The type witness on emptyList fixes its
     * element type as AtomConstraint, where the other rules let it be inferred.
     */
    private void initRulePadPullPc(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("00C_PCEXTEND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("15")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isTabletOrMtvDevice(),
                Arrays.asList(Constraints.isPadToPcContinuitySupported(), Constraints.isSinkDeviceSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isPcDevice(), Collections.<AtomConstraint>emptyList())));
    }

    /**
     * Pair under feature key 11 with sub-feature multiScreenAssistantService. The 1.0 rule needs
     * the same account and the collaboration app on the tablet. The 2.0 rule drops the
     * same-account check, adds the host multi-screen source mask and requires the tablet to
     * support pad collaboration.
     */
    private void initRulePhoneToPad(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("011_PHONEEXTEND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("11")
            .setFeatureValue("feature_property")
            .setSubFeature("multiScreenAssistantService")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Collections.singletonList(Constraints.isHostPadCollaborationSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isTabletDevice(),
                Arrays.asList(Constraints.isSameAccount(), Constraints.isPadCollaborationAppInstalled()))));
        filterRules.add(FilterRule.create("011_PHONEEXTEND_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("11")
            .setFeatureValue("feature_property")
            .setSubFeature("multiScreenAssistantService")
            .setHostPattern(Pattern.of(Constraints.isPhoneDevice(),
                Arrays.asList(Constraints.isHostPadCollaborationSupported(), Constraints.isHostMultiScreenSourceMask4())))
            .setCandidatePattern(Pattern.of(Constraints.isTabletDevice(),
                Arrays.asList(Constraints.isPadCollaborationAppInstalled(),
                    Constraints.isTargetPadCollaborationSupported()))));
    }

    /**
     * Reverse direction of the pad rules. The tablet or MTV host needs the collaboration app, sink
     * support and the one-hop app; the phone candidate must act as source in multi-screen mode
     * one.
     */
    private void initRulePadToPhone(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("00E_PHONEEXTEND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("16")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isTabletOrMtvDevice(), Arrays.asList(
                Constraints.isPadCollaborationAppInstalled(), Constraints.isSinkDeviceSupported(),
                Constraints.isOnehopAppInstalledOnHost())))
            .setCandidatePattern(Pattern.of(Constraints.isPhoneDevice(),
                Arrays.asList(Constraints.isTargetSourceDeviceSupported(), Constraints.isTargetMultiScreenModeOne()))));
    }

    /**
     * Casting to a display screen needs the air-sharing app and projection source mode two on the
     * host; the candidate has no extra constraints.
     */
    private void initRulePhoneOrPadToDisplayScreen(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("A02_CAST_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("17")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Arrays.asList(Constraints.isAirSharingAppInstalled(), Constraints.isHostProjectionSourceModeTwo())))
            .setCandidatePattern(Pattern.of(Constraints.isDisplayScreenDevice(), Collections.emptyList())));
    }

    /**
     * Page transfer to a smart-book candidate with multi-screen sink mask 8. The host needs reader
     * or web continuity and a source or sink flag.
     */
    private void initRuleHemingway(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("A0F_PAGETRANSFER_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("14")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Arrays.asList(Constraints.isReaderOrWebContinuitySupported(),
                    Constraints.isSourceDeviceOrSinkFlagSupported())))
            .setCandidatePattern(Pattern.of(Constraints.isSmartBookDevice(),
                Collections.singletonList(Constraints.isTargetMultiScreenSinkMask8()))));
    }

    /**
     * Four rules in two pairs: cast under key 8, and sound under key 9 with sub-feature
     * dvDmsdpService. Cast 2.0 adds PC explorer and DV source mask 15 on the host and replaces the
     * candidate's Wi-Fi display check with DV sink mask 15.
     */
    private void initRulePhoneOrPadToTv(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("09C_CAST_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("8")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(),
                Collections.singletonList(Constraints.isAirSharingAppInstalled())))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(),
                Arrays.asList(Constraints.isScreenOn(), Constraints.isWifiDisplaySwitchOn()))));
        filterRules.add(FilterRule.create("09C_CAST_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("8")
            .setFeatureValue("feature_prior")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Arrays
                .asList(Constraints.isAirSharingAppInstalled(), Constraints.isPcExplorerAppInstalled(),
                    Constraints.isHostDvSourceMask15())))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(),
                Arrays.asList(Constraints.isScreenOn(), Constraints.isTargetDvSinkServiceMask15()))));
        // Sound 1.0 has no host constraint and needs the same account. Sound 2.0 instead needs DV
        // source mask 4 on the host and DV sink mask 4 on the TV.
        filterRules.add(FilterRule.create("09C_SOUND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("9")
            .setFeatureValue("feature_property")
            .setSubFeature("dvDmsdpService")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Collections.singletonList(Constraints.isSameAccount()))));
        filterRules.add(FilterRule.create("09C_SOUND_2")
            .setPriority(1)
            .setVersion("2.0")
            .setFeatureKey("9")
            .setFeatureValue("feature_property")
            .setSubFeature("dvDmsdpService")
            .setHostPattern(Pattern.of(Constraints.isPhoneTabletOrMtvDevice(), Collections.singletonList(Constraints.isHostDvSourceMask4())))
            .setCandidatePattern(Pattern.of(Constraints.isTvDevice(), Collections.singletonList(Constraints.isTargetDvSinkServiceMask4()))));
    }

    /**
     * The music main device must be found by HiLink only, unlike the sound box rule, which also
     * accepts SoftBus.
     */
    private void initRulePhoneOrPadToMusicMain(List<FilterRule> filterRules) {
        filterRules.add(FilterRule.create("A15_SOUND_1")
            .setPriority(2)
            .setVersion("1.0")
            .setFeatureKey("20")
            .setFeatureValue("feature_default")
            .setHostPattern(Pattern
                .of(Constraints.isPhoneTabletOrMtvDevice(), Collections.emptyList()))
            .setCandidatePattern(Pattern
                .of(Constraints.isMusicMainDevice(), Collections.singletonList(Constraints.isFoundByHiLink()))));
    }
}
