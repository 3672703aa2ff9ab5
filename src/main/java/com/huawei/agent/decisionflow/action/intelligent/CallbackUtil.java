package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * Utility class for Decision Flow callbacks.
 * Methods in this class call back with an empty JSON content and {@code resultCode}
 */
class CallbackUtil {
    private static final String resultCodeKey = "resultCode";
    private static final String contentKey = "content";
    private CallbackUtil() {}

    /**
     * Report failures through the callback stored in the context.
     * @param tag String, tag of caller's class for logging
     * @param context {@link Context}
     * @param errMsg error message to print
     * @param extraErrMsg extra error message
     * @param resultCode result code to report
     */
    static void reportFailure(@NonNull String tag, @NonNull Context context,
                              String errMsg, String extraErrMsg, int resultCode) {
        if (extraErrMsg == null) {
            Logger.warn(tag, errMsg);
        } else {
            Logger.warn(tag, "%s: %s", errMsg, extraErrMsg);
        }

        // The map holds exactly two entries, so an initial capacity of 2 fits them without the
        // table growing.
        Map<String, Object> dataMap = new HashMap<>(2);
        // The content is always an empty JSON object; only the result code carries information.
        dataMap.put(contentKey, "{}");
        dataMap.put(resultCodeKey, resultCode);
        Object callbackObject = context.get("callback");
        // A missing or wrongly typed callback is a configuration error, so it throws rather than
        // leaving the failure unreported.
        if (callbackObject instanceof DecisionflowCallback) {
            ((DecisionflowCallback) callbackObject).hasPosted(dataMap);
        } else {
            throw new DecisionflowException("callback is not instance of DecisionflowCallback");
        }
    }
}
