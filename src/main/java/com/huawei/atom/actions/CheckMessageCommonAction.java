/*
 * Decision-flow action that validates a message delivered as two separate JSON strings, one for
 * the session and one for the content, and splits the result into flow-context outputs. doExecute
 * first makes sure all input and output keys are configured. parseSession and parseContent then
 * each read, deserialize and check their part, throwing DecisionflowException on failure; most
 * failures are reported through IntentAnalysisCallbackUtil first. The checked session is turned
 * around for the reply and stored, together with the content's data list and version, under three
 * output keys.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.CommonContent;
import com.huawei.common.data.Payload;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Optional;

import lombok.NonNull;
import lombok.Setter;

public class CheckMessageCommonAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "CheckMessageCommonAction";

    @Setter
    private String sessionArgsKey = "";

    @Setter
    private String contentArgsKey = "";

    @Setter
    private String outputSession = "";

    @Setter
    private String outputContentDatas = "";

    @Setter
    private String outputContentVersion = "";

    @Setter
    private String payLoadClassVar = "";

    /**
     * build callback session
     *
     * @param session session
     * @return callback session
     */
    private Session buildCallbackSession(Session session) {
        if (session == null) {
            Logger.warn(TAG, "session is null for build callback session");
            return Session.builder().build();
        }
        // Swaps sender and receiver on the parsed Session itself and returns that same object,
        // keeping the message name and other fields. For example, sender A and receiver B becomes
        // sender B and receiver A. A null session yields an empty Session.
        String sender = session.getSender();
        session.setSender(session.getReceiver());
        session.setReceiver(sender);
        return session;
    }

    private CommonContent parseContent(Context context) {
        Object contentArgsObj = context.get(contentArgsKey);
        if (!(contentArgsObj instanceof String)) {
            throw new DecisionflowException("contentArgs is not in string type");
        }

        String contentArgs = (String) contentArgsObj;
        // The raw JSON is logged at debug level before any check, so even a rejected message shows
        // up in debug output.
        Logger.debug(TAG, "contentArgs is :: %s", contentArgs);
        if (TextUtils.isEmpty(contentArgs)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the contentArgs is empty", null);
            throw new DecisionflowException("the contentArgs is empty");
        }

        Optional<CommonContent> contentOpt = JsonUtils.jsonToBean(contentArgs, CommonContent.class);
        if (!contentOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the contentOpt is empty", null);
            throw new DecisionflowException("the contentOpt is empty");
        }

        CommonContent content = contentOpt.get();
        // With no payLoadClassVar configured, the content is returned without payload
        // verification. Otherwise the context value must be a Class assignable to Payload, which
        // makes the cast passed to verifyConfig hold.
        if (TextUtils.isEmpty(payLoadClassVar)) {
            return content;
        }

        Object payLoadClassObj = context.get(payLoadClassVar);
        if (!(payLoadClassObj instanceof Class)) {
            throw new DecisionflowException("payLoadClassObj is not in Class type");
        }

        if (!Payload.class.isAssignableFrom((Class<?>) payLoadClassObj)) {
            throw new DecisionflowException("payLoadClassObj is not subClass of PayLoad");
        }

        if (!content.verifyConfig((Class<? extends Payload>) payLoadClassObj)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the content is invalid", null);
            throw new DecisionflowException("the content is invalid");
        }
        return content;
    }

    private Session parseSession(Context context) {
        Object sessionArgsObj = context.get(sessionArgsKey);
        if (!(sessionArgsObj instanceof String)) {
            throw new DecisionflowException("sessionArgsKey is not in string type");
        }
        String sessionArgs = (String) sessionArgsObj;
        Logger.debug(TAG, "sessionArgs is :: %s", sessionArgs);
        if (TextUtils.isEmpty(sessionArgs)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the sessionArgs is empty", null);
            throw new DecisionflowException("the sessionArgs is empty");
        }

        Optional<Session> sessionOpt = JsonUtils.jsonToBean(sessionArgs, Session.class);
        if (!sessionOpt.isPresent()) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the sessionOpt is empty", null);
            throw new DecisionflowException("the sessionOpt is empty");
        }

        Session session = sessionOpt.get();
        // Deserializing alone does not validate the fields, so isSessionValid also runs the null
        // check and the session's own verifyConfig.
        if (!isSessionValid(session)) {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the session is invalid", null);
            throw new DecisionflowException("the session is invalid");
        }
        return session;
    }

    /**
     * Turns an IntelligenceRuntimeException from the null check or from verifyConfig into false,
     * logging its message through SensitiveUtil. Exceptions of other types are not caught here and
     * propagate.
     */
    private boolean isSessionValid(Session session) {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            session.verifyConfig();
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("Session", SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // 校验输入参数是否为空
        if (TextUtils.isEmpty(sessionArgsKey) || TextUtils.isEmpty(contentArgsKey)) {
            Logger.warn(TAG, "input param key is null");
            return;
        }

        // 校验输出参数是否为空
        if (TextUtils.isEmpty(outputSession) || TextUtils.isEmpty(outputContentDatas)
            || TextUtils.isEmpty(outputContentVersion)) {
            Logger.warn(TAG, "output value key is null");
            return;
        }
        // The session is parsed before the content, so when both inputs are bad only the session
        // failure is reported.
        Session session = parseSession(context);
        CommonContent content = parseContent(context);

        // The outputs are written only after both parts pass, so any failure leaves all three
        // output keys untouched.
        context.put(outputSession, buildCallbackSession(session));
        context.put(outputContentDatas, content.getContentDatas());
        context.put(outputContentVersion, content.getContentVersion());
        Logger.info(TAG, "message verification PASS.");
    }
}
