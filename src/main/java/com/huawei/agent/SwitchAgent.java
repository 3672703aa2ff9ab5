/*
 * Registers the settings switches the agent watches with SwitchManager and offers read helpers
 * over them. init must run first, because SwitchManager.init(context) comes before every register
 * call. The callbacks turn switch changes into decision-flow events, and the code scan switch is
 * passed on to UniversalCodeScan. Lmt.shouldHandle reads isSmartSuggestionEnable to keep
 * Lmt-category events from running while that switch is off.
 */
package com.huawei.agent;

import android.content.Context;
import android.os.SystemClock;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;

/**
 * SwitchAgent, used to init all switch
 */
public class SwitchAgent {
    private static final String TAG = "SwitchAgent";

    private static final int OPEN_STATUS = 1;
    private static final int CLOSE_STATUS = 0;

    // 开机十分钟后才触发
    private static final long CA_REG_TIME = 10 * 60 * 1000;

    private SwitchAgent() {
    }

    /**
     * init
     */
    public static void init(Context context) {
        // register smart assit switch
        SwitchManager.getInstance().init(context);
        SwitchManager.getInstance().register("smartlearning_enabled", true);
        // Above this system version, smart_suggestion_enable is read as a secure setting with
        // explicit close and open values and a callback on every change. Otherwise it is
        // registered in the same boolean form as smartlearning_enabled, with no callback.
        if (SystemUtil.getEmuiVer() > 900) {
            SwitchManager.getInstance()
                    .register(SwitchManager.SettingType.SECURE, "smart_suggestion_enable", CLOSE_STATUS,
                            OPEN_STATUS, value -> {
                                // The callback ignores the new value. Each change sends a
                                // high-priority event asking the Lmt flow to query tips rules
                                // again.
                                Executor.distribute(new DecisionflowDistributor(
                                        DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                                                "com.huawei.lmt",
                                                "QueryTipsRulesEvent"))));
                                // elapsedRealtime counts milliseconds since boot, sleep included.
                                // The context-awareness bind event is sent only after 600000 ms,
                                // ten minutes, have passed; an earlier change sends only the tips
                                // query.
                                if (SystemClock.elapsedRealtime() > CA_REG_TIME) {
                                    Executor.distribute(new DecisionflowDistributor(
                                            DfEventBuilder.bindCaEvent()));
                                }
                            });
        } else {
            SwitchManager.getInstance().register("smart_suggestion_enable", true);
        }
        // The control center's privacy and personalised-recommendation switches gate the recommenders.
        SwitchManager.getInstance().register(SwitchManager.SettingType.SECURE,
                SwitchManager.FUSION_ASSISTANT_PRIVACY_ON, CLOSE_STATUS, OPEN_STATUS, null);
        SwitchManager.getInstance().register(SwitchManager.SettingType.SECURE,
                SwitchManager.FUSION_ASSISTANT_PERSONALIZED_RECOMMENDATION_ON, CLOSE_STATUS, OPEN_STATUS, null);
        // The voice tips switch: its flows register or drop the tips app fences on each change.
        SwitchManager.getInstance().register(SwitchManager.SettingType.SECURE, SwitchManager.KEY_SYS_TIPS,
                CLOSE_STATUS, OPEN_STATUS, value -> Executor.distribute(new DecisionflowDistributor(
                        DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent("voiceTip", value
                                ? VoiceTipsAgent.TIPS_SWITCH_ON_EVENT : VoiceTipsAgent.TIPS_SWITCH_OFF_EVENT)))));
        // Registers the scan switch only when the device property enables the feature.
        UniversalCodeScan.registerSwingScanCodeSwitch(CLOSE_STATUS, OPEN_STATUS);
    }

    public static boolean isAutoUpdateEnable() {
        return SwitchManager.getInstance().isSwitchOn("smart_suggestion_enable");
    }

    public static boolean isSmartAssistantSwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("smartlearning_enabled");
    }

    /**
     * The directive service serves only with the smart assistant switch on, and not on an overseas device.
     */
    public static boolean isDisEnabled() {
        return isSmartAssistantSwitchOn() && SystemPropertiesUtil.isChinaArea();
    }

    /**
     * Reads the same switch as isAutoUpdateEnable.
     */
    public static boolean isSmartSuggestionEnable() {
        return SwitchManager.getInstance().isSwitchOn("smart_suggestion_enable");
    }

    public static boolean isReportLog() {
        return false;
    }

    /**
     * @return true
     */
    public static boolean isTipsApkExist() {
        return true;
    }
}
