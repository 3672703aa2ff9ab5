/*
 * Tracks per-trigger-type data-deletion state in a shared key-value map under DELETE_DATA_KEY,
 * with 0 for finished and 1 for unfinished. Marking a type unfinished and later calling
 * retryDelete makes a new DecisionHubHandler request the deletion again; marking it finished stops
 * further retries. clearDisCache separately empties the report data cache held by the component
 * container. Empty or null trigger types are logged and ignored by all three state methods.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.IntentAnalyzingMapHelper;
import com.huawei.common.util.Logger;
import com.huawei.dis.upload.DisReportDataCache;
import com.huawei.intelligence.component.Container;

public class DecisionHubDeleteDataHelper {
    public static final String TRIGGER_TYPE_EMPTY_MSG = "trigger type is empty.";
    private static final String TAG = "DecisionHubDeleteDataHelper";
    /**
     * Also the default used when reading, so a trigger type with no stored entry counts as
     * finished.
     */
    private static final int STATE_FINISHED = 0;
    private static final int STATE_UNFINISHED = 1;
    private static final String DELETE_DATA_KEY = "huaDataToDelete";

    /**
     * report when data delete finished
     *
     * @param triggerType trigger type
     */
    protected static void declareDeletionFinished(String triggerType) {
        // Protected, so only the same package or subclasses can mark a deletion finished.
        if (TextUtils.isEmpty(triggerType)) {
            Logger.warn(TAG, DecisionHubDeleteDataHelper.TRIGGER_TYPE_EMPTY_MSG);
            return;
        }
        Logger.debug(TAG, "declare deletion finished %s.", triggerType);
        IntentAnalyzingMapHelper.addKeyValueToMap(DELETE_DATA_KEY, triggerType, STATE_FINISHED);
    }

    /**
     * mark data deletion of the trigger type as unfinished
     *
     * @param triggerType trigger type
     */
    public static void declareDeletionUnfinished(String triggerType) {
        if (TextUtils.isEmpty(triggerType)) {
            Logger.warn(TAG, DecisionHubDeleteDataHelper.TRIGGER_TYPE_EMPTY_MSG);
            return;
        }
        Logger.debug(TAG, "declare deletion unfinished %s.", triggerType);
        IntentAnalyzingMapHelper.addKeyValueToMap(DELETE_DATA_KEY, triggerType, STATE_UNFINISHED);
    }

    /**
     * Clear dis report data cache
     */
    public static void clearDisCache() {
        Logger.info(TAG, "clear dis cache");
        DisReportDataCache disReportDataCache = Container.getInstance().getComponent(DisReportDataCache.class);
        // Deletes every cached entry, not only those of one trigger type.
        disReportDataCache.deleteAll();
    }

    /**
     * check and retry delete request.
     *
     * @param triggerType trigger type
     */
    public static void retryDelete(String triggerType) {
        if (TextUtils.isEmpty(triggerType)) {
            Logger.warn(TAG, DecisionHubDeleteDataHelper.TRIGGER_TYPE_EMPTY_MSG);
            return;
        }
        // For example, a type that was marked unfinished reads 1 and is retried, while a type that
        // was never marked reads the default 0 and is skipped.
        int state = IntentAnalyzingMapHelper.getKeyValueFromMap(DELETE_DATA_KEY, triggerType, STATE_FINISHED);
        Logger.debug(TAG, "retry delete request %s, state %d.", triggerType, state);
        // Any stored value other than 0 triggers the retry, not only STATE_UNFINISHED; the state
        // itself is not changed here.
        if (state != STATE_FINISHED) {
            Logger.debug(TAG, "have unfinished tasks, again request to delete data.");
            DecisionHubHandler handler = new DecisionHubHandler();
            handler.deleteDecisionHubData(triggerType);
        }
    }
}
