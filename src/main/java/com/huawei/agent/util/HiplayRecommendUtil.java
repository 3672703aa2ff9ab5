/*
 * Builds high-priority decision-flow events for the hiplay display rule and hands them to Executor
 * through a DecisionflowDistributor. executeDecisionFlow assembles the message map, and the three
 * send methods call it with "LmtHiplayDisplay" as both business category and template id plus an
 * event name. Only the device change event first checks that the LmtHiplayDisplay rule record is
 * valid; the switch on and off events are sent unconditionally.
 */
package com.huawei.agent.util;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.LmtRuleLifeRecord;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;

import java.util.HashMap;
import java.util.Map;

/**
 * send hiplay event to ds.
 */
public class HiplayRecommendUtil {
    private static final String LMT_HIPLAY_DISPLAY = "LmtHiplayDisplay";
    private static final String TAG = "HiplayRecommendUtil";
    private static final String DS_EVENT_NAME = "category";
    private static final String DS_TEMPLATE_ID_KEY = "templateId";
    private static final String BUSINESS_CATEGORY_TAG = "businessCategory";
    private static final String SUPER_TERMINAL_SWITCH_ON_EVENT = "SuperTerminalSwitchOnEvent";
    private static final String SUPER_TERMINAL_SWITCH_OFF_EVENT = "SuperTerminalSwitchOffEvent";

    private HiplayRecommendUtil() {
    }

    /**
     * execute decision flow.
     *
     * @param businessCategory the businessCategory
     * @param logScene logScene
     * @param isChange isChange
     */
    public static void executeDecisionFlow(String businessCategory, String logScene, String isChange) {
        // logScene is stored under the templateId key and isChange under the category key. Null or
        // empty category and scene are left out, while category is always put, even when null. For
        // example ("LmtHiplayDisplay", "", "DeviceChangeEvent") yields
        // {businessCategory=LmtHiplayDisplay, category=DeviceChangeEvent}.
        Map<String, Object> msgContent = new HashMap<>();
        if (!TextUtils.isEmpty(businessCategory)) {
            msgContent.put(BUSINESS_CATEGORY_TAG, businessCategory);
        }
        if (!TextUtils.isEmpty(logScene)) {
            msgContent.put(DS_TEMPLATE_ID_KEY, logScene);
        }
        msgContent.put(DS_EVENT_NAME, isChange);
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildEvent(msgContent, null))));
    }

    /**
     * executes device change event.
     */
    public static void sendDeviceChangeEvent() {
        Logger.info(TAG, "entry device change event send");
        // Device changes reach the decision flow only while LmtRuleLifeRecord reports the
        // LmtHiplayDisplay record valid; otherwise the call just logs its entry and returns.
        if (LmtRuleLifeRecord.isValid(LMT_HIPLAY_DISPLAY)) {
            Logger.info(TAG, "send device change event");
            executeDecisionFlow(LMT_HIPLAY_DISPLAY, LMT_HIPLAY_DISPLAY, "DeviceChangeEvent");
        }
    }

    /**
     * send SuperTerminalSwitchOnEvent.
     */
    public static void sendSuperTerminalSwitchOnEvent() {
        executeDecisionFlow(LMT_HIPLAY_DISPLAY, LMT_HIPLAY_DISPLAY, SUPER_TERMINAL_SWITCH_ON_EVENT);
    }

    /**
     * send SuperTerminalSwitchOffEvent.
     */
    public static void sendSuperTerminalSwitchOffEvent() {
        executeDecisionFlow(LMT_HIPLAY_DISPLAY, LMT_HIPLAY_DISPLAY, SUPER_TERMINAL_SWITCH_OFF_EVENT);
    }
}
