/*
 * Reads two voice-assistant usage flags from the DecisionflowKeyValue component. An instance holds
 * no state; every call looks the component up again through the Container, so it always sees the
 * current stored text.
 */
package com.huawei.agent.data;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.intelligence.component.Container;

/**
 * What the user has done with the voice assistant so far, as the decision flows have stored it in
 * the decision-flow key-value store.
 */
public class HiVoiceData {
    private static final String KEY_ALARM_CLOCK_EVER_USED = "hiVoiceAlarmClockEverUsed";

    private static final String KEY_PHONE_CALL_EVER_USED = "hiVoicePhoneCallEverUsed";

    public boolean isAlarmClockEverUsed() {
        return isTrue(KEY_ALARM_CLOCK_EVER_USED);
    }

    public boolean isPhoneCallEverUsed() {
        return isTrue(KEY_PHONE_CALL_EVER_USED);
    }

    /**
     * A missing component gives false. Boolean.parseBoolean also gives false for null and for any
     * text except "true" in any letter case, so only a stored "true" or "TRUE" counts.
     */
    private static boolean isTrue(String key) {
        DecisionflowKeyValue keyValue = Container.getInstance().getComponent(DecisionflowKeyValue.class);
        return keyValue != null && Boolean.parseBoolean(keyValue.getValue(key));
    }
}
