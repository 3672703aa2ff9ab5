package com.huawei.recengine;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recengine.utils.RecEngineUtils;

/**
 * Entry points that the decision flow can import. Both forward to the native engine singleton.
 */
@DecisionflowImportable
public class RecEventNotify {
    private static final String TAG = "RecEngineEventNotify";

    /**
     * native api solveEvent.
     * <p>
     * Notify upward events
     *
     * @param eventId eventId event id
     */
    @DecisionflowImportable
    public static void solveEvent(int eventId) {
        // Only solveEvent honours the engine switch. syncEffectIntents runs even when the engine
        // is switched off.
        if (RecEngineUtils.isDeviceInBlackList()) {
            Logger.warn(TAG, "recEngineSwitch off");
            return;
        }
        Logger.info(TAG, "solveEvent eventId is " + eventId);
        RecEngineNativeApi.getInstance().nativeSolveEvent(eventId);
    }

    /**
     * publish the effect of switches to the engine.
     */
    @DecisionflowImportable
    public static void syncEffectIntents() {
        Logger.info(TAG, "syncEffectIntents");
        RecEngineNativeApi.getInstance().nativeSyncEffectIntents();
    }
}
