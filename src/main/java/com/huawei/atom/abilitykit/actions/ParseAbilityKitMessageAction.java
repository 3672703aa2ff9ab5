/*
 * Decision-flow action that turns a subscribe-argument JSON string into a DsMessage and writes up
 * to three results into the context: a reply session, the message's context list and, when
 * present, the caller package name as business id. Every validation failure goes through
 * reportError, which posts an error code and throws, so execution stops at the first problem. The
 * four key fields are set through setters before execution, and each names the context slot read
 * or written.
 */
package com.huawei.atom.abilitykit.actions;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Optional;

public class ParseAbilityKitMessageAction extends AbstractAction {
    private static final String TAG = "ParseAbilityKitMessageAction";
    private static final long serialVersionUID = 1L;
    private static final String CALLER_PACKAGE_NAME_KEY = "callerPackageName";
    private String subscribeArgsKey = "";
    private String outputSession = "";
    private String outputContext = "";
    private String outputBusinessId = "";

    @Override
    protected void doExecute(Context context) {
        Object subscribeArgsObj = context.get(subscribeArgsKey);
        // Anything but a String under subscribeArgsKey, including a missing value, is rejected.
        if (!(subscribeArgsObj instanceof String)) {
            reportError(context, "subscribeArgsObj is not String");
            return;
        }
        DsMessage message = (DsMessage) JsonUtils.jsonToBean((String) subscribeArgsObj, DsMessage.class).orElse(null);
        if (message == null) {
            reportError(context, "message is empty");
        }
        try {
            // A verifyConfig failure surfaces as IntelligenceRuntimeException and is converted to
            // a DecisionflowException here.
            message.getSession().verifyConfig();
        } catch (IntelligenceRuntimeException exception) {
            reportError(context, "session verify failed");
        }
        // 设置响应消息session
        Session session = message.getSession();
        // The reply session swaps sender and receiver, keeps session id and version, and suffixes
        // the name: a request named Register gets RegisterRsp.
        Session rspSession = Session.builder()
            .messageName(session.getMessageName() + "Rsp")
            .receiver(session.getSender())
            .sender(session.getReceiver())
            .sessionId(session.getSessionId())
            .version(session.getVersion())
            .build();
        // Written before the context-list check, so a later failure can leave the reply session
        // already in the context.
        context.put(outputSession, rspSession);

        if (message.getContext() == null || message.getContext().isEmpty()) {
            reportError(context, "context list is empty");
        }
        // Only the first context entry's payload is read; a null payload skips business-id
        // extraction without error.
        java.util.Optional.ofNullable(((DsContext) message.getContext().get(0)).getPayload())
                .ifPresent(payload -> extractCallerPackage(context, payload));
        context.put(outputContext, message.getContext());
    }

    /**
     * 统一错误处理
     *
     * @param context 决策流上下文
     * @throws DecisionflowException 自定义异常
     */
    private void reportError(Context context, String msg) throws DecisionflowException {
        IntentAnalysisCallbackUtil.postErrorCode(TAG, context, msg, null);
        throw new DecisionflowException(msg);
    }

    public void setSubscribeArgsKey(String subscribeArgsKey) {
        this.subscribeArgsKey = subscribeArgsKey;
    }

    public void setOutputSession(String outputSession) {
        this.outputSession = outputSession;
    }

    public void setOutputContext(String outputContext) {
        this.outputContext = outputContext;
    }

    public void setOutputBusinessId(String outputBusinessId) {
        this.outputBusinessId = outputBusinessId;
    }

    /**
     * An empty callerPackageName is an error, while a missing key is silently skipped by
     * extractCallerPackage.
     */
    private void saveBusinessId(Context context, JsonElement callerPackageJson) {
        String callerPackageName = callerPackageJson.getAsString();
        if (TextUtils.isEmpty(callerPackageName)) {
            reportError(context, "callerPackageName is empty");
        } else {
            context.put(outputBusinessId, callerPackageName);
        }
    }

    private void extractCallerPackage(Context context, JsonObject payload) {
        java.util.Optional.ofNullable(payload.get(CALLER_PACKAGE_NAME_KEY))
                .ifPresent(jsonElement -> saveBusinessId(context, jsonElement));
    }
}
