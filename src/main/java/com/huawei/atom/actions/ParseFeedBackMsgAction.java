/*
 * Turns a feedback message into two context outputs: the payload of its first context entry, and a
 * serialized acknowledgement. doExecute reads a JSON string from the context, and parseMessage
 * converts it into a DsMessage and checks it step by step. Any check that fails throws
 * DecisionflowException, and every check except the type check first posts an error code through
 * IntentAnalysisCallbackUtil. Only when all checks pass does it write the payload and the map from
 * buildResultMap under the two configured output keys.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.resultdata.GeneralResultPayload;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 解析反馈信息
 */
@DecisionflowImportable
public class ParseFeedBackMsgAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "ParseFeedbackMsgAction";

    /**
     * Context key under which the incoming feedback message is expected as a JSON string.
     */
    private String feedbackMessageKey = "";

    /**
     * Context key that receives the JsonObject payload taken from the first context entry of the
     * message.
     */
    private String outputPayload = "";

    /**
     * Context key that receives the one-entry map built by buildResultMap.
     */
    private String outputResultMap = "";

    /**
     * Builds the reply session from the original one, with sender and receiver swapped and the
     * same name, session id and version kept, so a message sent by A to B is answered from B to A.
     */
    private Map<String, String> buildResultMap(Header header, Session oriSession) {
        String name = oriSession.getMessageName();
        String receiver = oriSession.getSender();
        String sender = oriSession.getReceiver();
        final Session session = Session.builder().messageName(name)
            .receiver(receiver)
            .sender(sender)
            .sessionId(oriSession.getSessionId())
            .version(oriSession.getVersion()).build();
        final List<DsContext> dsContextList = new ArrayList<>();
        // The reply carries only resultCode 0, paired with the header copied from the first entry
        // of the incoming message.
        GeneralResultPayload resultPayload = GeneralResultPayload.builder().resultCode(0).build();
        dsContextList.add(DsContext.builder().header(header).payload(JsonUtils.beanToJsonTree(resultPayload)
                .getAsJsonObject()).build());
        final DsMessage message = DsMessage.builder().context(dsContextList).session(session).build();
        Map<String, String> map = new HashMap<>();
        // The whole reply DsMessage is serialized to JSON and stored under the single key
        // "result".
        map.put("result", JsonUtils.beanToJson(message));
        return map;
    }

    private void parseMessage(Context context) {
        final Object feedbackMessageObj = context.get(feedbackMessageKey);
        // A missing key gives null, which also fails this check, so an absent message throws here
        // without posting an error code.
        if (!(feedbackMessageObj instanceof String)) {
            throw new DecisionflowException("feedbackMessage is not in string type");
        }
        final String feedbackMessage = (String) feedbackMessageObj;
        if (TextUtils.isEmpty(feedbackMessage)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the feedbackMessage is empty", null);
            throw new DecisionflowException("the feedbackMessage is empty");
        }
        // An empty Optional means no DsMessage could be built from the string, and that is treated
        // like an empty message.
        final Optional<DsMessage> dsMessageOpt = JsonUtils.jsonToBean(feedbackMessage, DsMessage.class);
        if (!dsMessageOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessageOpt is empty", null);
            throw new DecisionflowException("the dsMessageOpt is empty");
        }
        final DsMessage dsMessage = dsMessageOpt.get();
        final List<DsContext> dsContext = dsMessage.getContext();
        if (CollectionUtils.isEmpty(dsContext)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsContext is empty", null);
            throw new DecisionflowException("the dsContext is empty");
        }
        // Only the first context entry is used; any further entries in the list are ignored.
        final JsonObject payload = dsContext.get(0).getPayload();
        if (payload == null) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the payload is empty", null);
            throw new DecisionflowException("the payload is empty");
        }
        final Session session = dsMessage.getSession();
        if (session == null) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the session is empty", null);
            throw new DecisionflowException("the session is empty");
        }
        // Both outputs are written only after every check has passed, so a failed parse leaves
        // neither output key set by this action.
        context.put(outputPayload, payload);
        context.put(outputResultMap, buildResultMap(dsContext.get(0).getHeader(), session));
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("feedbackMessageKey", feedbackMessageKey);
        expectNonEmptyOf("outputPayload", outputPayload);
        expectNonEmptyOf("outputResultMap", outputResultMap);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "ParseFeedBackMsgAction start");
        // If any of the three keys is empty, the action logs a warning and returns without reading
        // or writing the context.
        if (TextUtils.isEmpty(feedbackMessageKey) || TextUtils.isEmpty(outputPayload)
                || TextUtils.isEmpty(outputResultMap)) {
            Logger.warn(TAG, "any key is null");
            return;
        }
        parseMessage(context);
    }

    public void setFeedbackMessageKey(String feedbackMessageKey) {
        this.feedbackMessageKey = feedbackMessageKey;
    }

    public void setOutputPayload(String outputPayload) {
        this.outputPayload = outputPayload;
    }

    public void setOutputResultMap(String outputResultMap) {
        this.outputResultMap = outputResultMap;
    }
}
