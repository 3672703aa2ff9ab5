/*
 * Waits for a CompletableFuture stored under fromInputKey and expects it to yield a Map whose
 * "routine" entry is a JSON string. That string is parsed, and its own "routine" and "timeWindow"
 * values are copied to the keys named by toRoutine and toTimeWindow. Every failure goes through
 * failRoutine: without successFlag it throws, and with successFlag it logs and sets that flag to
 * false. If successFlag is configured and already false, the action does nothing, so a failed
 * earlier step makes this one skip.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;

/**
 * 数据解析.
 */
public class ParseRoutineResultAction implements Action {
    private static final long serialVersionUID = 1L;
    private static final String routineTag = "ParseRoutineResultAction";
    private static final String errorPrefix = "ParseRoutineResultAction:: ";
    /**
     * Wait limit in milliseconds, used unless setTimeoutInMills supplies a parsable value.
     */
    private static final long defaultTimeoutMillis = 100;
    private static final String timeWindowKey = "timeWindow";
    private static final String routineKey = "routine";
    private static final String resultCodeKey = "resultCode";

    private String fromInputKey = "";
    private String toRoutine = "";
    private long timeoutInMills = defaultTimeoutMillis;
    private String toTimeWindow = "";
    private String successFlag = "";

    /**
     * In flag mode this returns normally, so every caller returns right after it. The throwable is
     * attached only in throw mode; flag mode logs only the message.
     */
    private void failRoutine(Context context, String msg, Throwable throwable)
            throws DecisionflowException {
        if (TextUtils.isEmpty(successFlag)) {
            throw new DecisionflowException(errorPrefix + msg, throwable);
        } else {
            Logger.warn(routineTag, msg);
            context.put(successFlag, false);
        }
    }

    /**
     * There are two levels: the outer map's "routine" holds text such as {"routine": ...,
     * "timeWindow": 30}. After parsing, toRoutine receives the inner routine value and
     * toTimeWindow receives 30.
     */
    private void parseRoutineMap(Context context, final Map<?, ?> resultMap) {
        final Object routine = resultMap.get(routineKey);
        if (!(routine instanceof String)) {
            final String msg = String.format(Locale.ENGLISH,
                    "%s in UP resultMap is not a String", routineKey);
            failRoutine(context, msg, null);
            return;
        }
        String routineResult = (String) routine;
        if (TextUtils.isEmpty(routineResult)) {
            failRoutine(context, "Query UP returns empty string", null);
            return;
        }
        Map<String, Object> routineResultMap = JsonUtils.jsonAsMap(routineResult);
        // An inner map without "routine" is treated as a failed query and is expected to carry a
        // resultCode, which is put into the message.
        if (!routineResultMap.containsKey(routineKey)) {
            final String msg = String.format(Locale.ENGLISH,
                    "AppRoutine query failed, resultCode = %d", routineResultMap.get(resultCodeKey));
            failRoutine(context, msg, null);
            return;
        }
        if (!routineResultMap.containsKey(timeWindowKey)) {
            final String msg = String.format(Locale.ENGLISH,
                    "AppRoutine query failed, missing timeWindow");
            failRoutine(context, msg, null);
            return;
        }
        // The values are copied as JsonUtils produced them, with no type check.
        context.put(toRoutine, routineResultMap.get(routineKey));
        context.put(toTimeWindow, routineResultMap.get(timeWindowKey));
        Logger.debug(routineTag, "write to %s", fromInputKey);
    }

    @Override
    public void execute(@NonNull Context context) {
        if (TextUtils.isEmpty(fromInputKey) || TextUtils.isEmpty(toTimeWindow) || TextUtils.isEmpty(toRoutine)) {
            throw new DecisionflowException(errorPrefix + "fromInputKey, toTimeWindow, toRoutine should not be null");
        }
        // When configured, the flag must already be present in the context as a Boolean; an absent
        // flag throws here.
        if (!TextUtils.isEmpty(successFlag)) {
            if (!(context.get(successFlag) instanceof Boolean)) {
                throw new DecisionflowException(errorPrefix + "successFlag is not boolean");
            }
            if (!((Boolean) context.get(successFlag))) {
                return;
            }
        }

        final Object inputKeyObject = context.get(fromInputKey);
        if (!(inputKeyObject instanceof CompletableFuture)) {
            throw new DecisionflowException(errorPrefix + "inputKeyObject is not CompletableFuture type");
        }
        final CompletableFuture<?> resultFuture = (CompletableFuture) inputKeyObject;

        try {
            // This blocks the calling thread for at most timeoutInMills. A timeout does not cancel
            // the future.
            final Object resultMapObject = resultFuture.get(timeoutInMills, TimeUnit.MILLISECONDS);
            if (!(resultMapObject instanceof Map)) {
                failRoutine(context, "reusltMapObject is not a Map", null);
                return;
            }

            parseRoutineMap(context, (Map) resultMapObject);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            final String msg = String.format(Locale.ENGLISH, "AppRoutine query timeout | Interrupt");
            failRoutine(context, msg, e);
        }
    }

    public void setFromInputKey(String fromInputKey) {
        this.fromInputKey = fromInputKey;
    }

    public void setSuccessFlag(String successFlag) {
        this.successFlag = successFlag;
    }

    /**
     * The text is parsed as a long, and the current value is passed as the fallback.
     */
    public void setTimeoutInMills(String strTimeoutInMills) {
        this.timeoutInMills = NumberUtil.parseLongOrDefault(strTimeoutInMills, this.timeoutInMills);
    }

    public void setToRoutine(String toRoutine) {
        this.toRoutine = toRoutine;
    }

    public void setToTimeWindow(String toTimeWindow) {
        this.toTimeWindow = toTimeWindow;
    }
}
