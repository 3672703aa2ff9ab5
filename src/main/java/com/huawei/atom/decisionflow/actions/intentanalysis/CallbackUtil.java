/*
 * Reports a failed step back to the caller waiting on the decision flow. postCallbackFailure logs
 * the message and builds a result map holding an empty JSON object and the given error code. It
 * then posts that map to the DecisionflowCallback stored under "callback" in the context.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

class CallbackUtil {
    private static final String RESULT_KEY = "result";

    private static final String RESULT_CODE_KEY = "resultCode";

    private CallbackUtil() {}

    static void postCallbackFailure(@NonNull String tag, @NonNull Context context, String msg, String msgArgs,
        int errorCode) {
        if (Objects.isNull(tag)) {
            throw new NullPointerException("tag is marked non-null but is null");
        }

        if (Objects.isNull(context)) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        // msgArgs is optional; when present it is logged after the message in the form "msg:
        // args".
        if (msgArgs == null) {
            Logger.warn(tag, msg);
        } else {
            Logger.warn(tag, "%s: %s", msg, msgArgs);
        }

        // 事件失败 回调done
        Map<String , Object> resultMap = new HashMap<>(2);
        resultMap.put(RESULT_KEY, "{}"); // 构建result
        resultMap.put(RESULT_CODE_KEY, errorCode); // 构建resultCode

        Object object = context.get("callback");
        // A missing callback also fails this check, because null is never an instance, so the
        // caller gets an exception instead of a posted result.
        if (object instanceof DecisionflowCallback) {
            ((DecisionflowCallback) object).hasPosted(resultMap);
        } else {
            throw new DecisionflowException("callback is not instance of DecisionflowCallback");
        }
    }
}
