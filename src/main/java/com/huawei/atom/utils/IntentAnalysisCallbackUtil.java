/*
 * Reports an error code back through the decision flow's callback. postErrorCode logs the warning
 * and reads the request message stored in the Context under "message". It turns that message into
 * a response carrying only the error code, or builds a bare response if no message parses. The
 * response is serialized as JSON under "result", and the map goes to the DecisionflowCallback
 * stored under "callback". The Context must hold that callback, or the call throws after logging.
 */
package com.huawei.atom.utils;

import androidx.annotation.NonNull;

import com.huawei.atom.data.resultdata.GeneralResultPayload;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 通用工具类：设置callback事件码，并回调
 *
 */
public class IntentAnalysisCallbackUtil {
    // 默认错误码
    private static final int PARAMETER_ERROR = -101;

    private static final String MESSAGE_KEY = "message";
    private static final String CALL_BACK = "callback";
    private static final String RESULT_KEY = "result";

    private IntentAnalysisCallbackUtil() {
    }

    /**
     * A missing message key falls back to "", and any text jsonToBean cannot map to a DsMessage
     * leaves the Optional empty.
     */
    private static Optional<DsMessage> getMessageFrom(Context context) {
        return Optional.ofNullable(context.getString(MESSAGE_KEY, ""))
                .flatMap(message -> JsonUtils.jsonToBean(message, DsMessage.class));
    }

    /**
     * Used when no request message is available: one context with an empty header and a payload
     * holding only resultCode, plus an empty session.
     */
    private static DsMessage newCallbackEmptyMessage(int errorCode) {
        List<DsContext> dsContexts = new ArrayList<>();
        GeneralResultPayload updateResult = GeneralResultPayload.builder()
                .resultCode(errorCode)
                .build();
        DsContext dsContext = DsContext.builder()
                .header(Header.builder().build())
                .payload(JsonUtils.beanToJsonTree(updateResult).getAsJsonObject())
                .build();
        dsContexts.add(dsContext);
        return DsMessage.builder()
                .session(Session.builder().build())
                .context(dsContexts)
                .build();
    }

    /**
     * 错误码统一处理
     *
     * @param tag 日志打印TAG
     * @param context 从流程流转中获取到的context
     * @param warnInfo 打印的警告信息
     * @param exceptionInfo 打印的异常信息
     */
    public static void postErrorCode(@NonNull String tag, @NonNull Context context, String warnInfo, String exceptionInfo) {
        // Uses PARAMETER_ERROR (-101) as the error code.
        postErrorCode(tag, context, warnInfo, exceptionInfo, PARAMETER_ERROR);
    }

    /**
     * Reuses the first context's header, or a new empty one, and appends Rsp to its name, so a
     * header named Query becomes QueryRsp and a null name becomes nullRsp. Only that one context
     * is kept, and its payload is replaced by the error code.
     */
    private static DsMessage updateCallbackMessage(DsMessage callbackResult, int errorCode) {
        Header header = null;
        if (callbackResult.getContext().size() > 0) {
            header = callbackResult.getContext().get(0).getHeader();
        } else {
            header = Header.builder().build();
        }
        header.setName(header.getName() + "Rsp");

        List<DsContext> dsContexts = new ArrayList<>();
        GeneralResultPayload updateResult = GeneralResultPayload.builder().resultCode(errorCode).build();
        dsContexts.add(
                DsContext.builder()
                        .header(header)
                        .payload(JsonUtils.beanToJsonTree(updateResult).getAsJsonObject())
                        .build()
        );

        // The parsed session is edited in place: its message name gains a Result suffix and sender
        // and receiver swap, so a message sent from A to B is answered from B to A.
        Session session = callbackResult.getSession();
        session.setMessageName(session.getMessageName() + "Result");
        String tempReceiver = session.getReceiver();
        session.setReceiver(session.getSender());
        session.setSender(tempReceiver);

        return DsMessage.builder()
                .session(session)
                .context(dsContexts)
                .build();
    }

    /**
     * 错误码统一处理
     *
     * @param tag App日志打印TAG
     * @param context 从流程流转中获取到的context
     * @param warnInfo 打印的警告信息
     * @param exceptionInfo 打印的异常信息
     * @param errorCode 错误码
     */
    public static void postErrorCode(@NonNull String tag, @NonNull Context context, String warnInfo, String exceptionInfo,
                                     int errorCode) {
        // A null exceptionInfo logs warnInfo alone; otherwise the two are joined as "warnInfo:
        // exceptionInfo".
        if (exceptionInfo == null) {
            Logger.warn(tag, warnInfo);
        } else {
            Logger.warn(tag, "%s: %s", warnInfo, exceptionInfo);
        }
        DsMessage result = getMessageFrom(context)
                .map((dsMessage) -> updateCallbackMessage(dsMessage, errorCode))
                .orElse(newCallbackEmptyMessage(errorCode));

        Map<String, Object> map = new HashMap<>(1);
        map.put(RESULT_KEY, JsonUtils.beanToJson(result));

        // 取出我们的回调，进行回调
        Object decisionflowCallbackObj = context.get(CALL_BACK);
        // A missing or wrongly typed callback throws here, after the message has been built and
        // the warning logged, so no response is delivered.
        if (!(decisionflowCallbackObj instanceof DecisionflowCallback)) {
            throw new DecisionflowException("callback is not instance of DecisionflowCallback");
        }

        DecisionflowCallback decisionflowCallback = (DecisionflowCallback) decisionflowCallbackObj;
        decisionflowCallback.hasPosted(map);
    }
}
