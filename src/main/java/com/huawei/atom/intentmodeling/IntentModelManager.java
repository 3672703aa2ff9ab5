/*
 * Derives whether recommendation-based intent modeling may run and records that decision in the
 * intent-analyzing key-value map. updateIntentModeling is the entry point. It checks the build
 * flavor, combines two SwitchManager switches with the secure HiSuggestion setting, and then
 * writes the result twice. The first write stores the modeling status. The second stores the
 * logger-service status, and when that status flips it emits an event and, on an on-to-off change,
 * marks pending training-data deletion. The single instance is created lazily through the holder
 * class.
 */
package com.huawei.atom.intentmodeling;

import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.agent.generatedata.HiTrainingDataTaskUtils;
import com.huawei.atom.decisionflow.keyvalue.IntentAnalyzingMapHelper;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.recsys.HwRecSysApp;

import java.util.HashMap;
import java.util.Map;

public class IntentModelManager {

    private static final String logTag = "IntentModelManager";

    private static final String modelingStatusKey = "intentModelingStatus";

    private static final String loggerStatusKey = "loggerServiceStatus";

    private static final String loggerStatusChangeKey = "loggerServiceStatusChange";

    private static final String improvePlanKey = "xiaoYiImprovePlan";

    private static final String flavorName = "formalChina";

    private static final String switchOnKey = "isSwitchOn";

    private static final String hiSuggestionKey = "HiSuggestionHm";

    public static class InstanceHolder {
        private static final IntentModelManager instance = new IntentModelManager();
    }

    public static IntentModelManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isFormalChina() {
        return TextUtils.equals(flavorName, "formalChina");
    }

    /**
     * Only the exact string "false" counts as closed. A missing setting (null), any other value,
     * or a SecurityException while reading the setting leaves the switch treated as open.
     */
    private static boolean isHiSuggestionSwitchClosed() {
        try {
            String switchStatus =
                    Settings.Secure.getString(HwRecSysApp.getInstance().getContentResolver(), "fusion_assistant_privacy_aisuggestion");
            return "false".equals(switchStatus);
        } catch (SecurityException e) {
            Logger.error(logTag, "isHiSuggestionSwitchClosed SecurityException");
        }
        return false;
    }

    /**
     * All three conditions must hold. For example, if both fusion switches are on but the
     * HiSuggestion setting reads "false", recommendation is disabled.
     */
    private boolean isRecommendationEnabled() {
        String personalizedRecommendationOnKey = "fusion_assistant_personalized_recommendation_on";
        String userExperiencePlanOnKey = "fusion_assistant_user_experience_plan_on";
        return SwitchManager.getInstance().isSwitchOn(personalizedRecommendationOnKey)
                && SwitchManager.getInstance().isSwitchOn(userExperiencePlanOnKey) && !isHiSuggestionSwitchClosed();
    }

    /**
     * Stores 0 for enabled and 1 for disabled under the modeling-status key.
     */
    private void updateHiSuggestionStatus(boolean isOn) {
        IntentAnalyzingMapHelper.addKeyValueToMap(modelingStatusKey, hiSuggestionKey, isOn ? 0 : 1);
    }

    private void updateLoggerServiceStatus(boolean isOn) {
        // The old state has to be read before the map is overwritten on the next line; reading it
        // afterwards would compare the new value with itself, and no change event or deletion mark
        // would ever fire.
        boolean isOldSwitchOn = IntentAnalyzingMapHelper.isEnabled(loggerStatusKey);

        IntentAnalyzingMapHelper.addKeyValueToMap(loggerStatusKey, hiSuggestionKey, isOn ? 0 : 1);
        // The change event carries only the new switch value under isSwitchOn, and fires for both
        // off-to-on and on-to-off transitions.
        if (isOn != isOldSwitchOn) {
            Map<String, Object> keyValueMap;
            keyValueMap = new HashMap<>(1);
            keyValueMap.put(switchOnKey, isOn);
            Executor.executeEvent(new Event(loggerStatusChangeKey, null, keyValueMap));
        }
        // Only an on-to-off transition marks unfinished deletion. For example, old on and new off
        // writes 1, fires the event with isSwitchOn=false and then marks deletion; off-to-on fires
        // the event but marks nothing.
        if (!isOn && isOldSwitchOn) {
            Logger.debug(logTag, "markUnfinishedDeletion");
            HiTrainingDataTaskUtils.markUnfinishedDeletion(improvePlanKey);
        }
    }

    public void updateIntentModeling() {
        if (!isFormalChina()) {
            Logger.warn(logTag, "updateIntentModeling flavor not support");
            return;
        }
        Logger.info(logTag, "update intent modeling");
        // One computed value drives both status updates, so the modeling entry and the logger
        // entry always receive the same on/off decision.
        boolean isOn = isRecommendationEnabled();
        updateHiSuggestionStatus(isOn);
        updateLoggerServiceStatus(isOn);
    }
}
