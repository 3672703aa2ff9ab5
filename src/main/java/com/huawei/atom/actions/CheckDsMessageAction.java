/*
 * Decision-flow action that validates an incoming DS subscription message given as JSON text and
 * prepares the reply side of the exchange. doExecute parses the message through parseDsMessage,
 * which can also verify its payload against a Payload subclass taken from the context. It then
 * stores a reply session built by buildResultSession and the message's context list. Empty,
 * unparsable or invalid messages are reported through IntentAnalysisCallbackUtil before
 * DecisionflowException is thrown. A wrongly typed context value throws without being reported.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Payload;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Optional;

import lombok.NonNull;
import lombok.Setter;

public class CheckDsMessageAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "CheckDsMessageAction";

    @Setter
    private String subscribeArgsKey = "";
    @Setter
    private String outputSession = "";
    @Setter
    private String outputContext = "";
    @Setter
    private String payLoadClassVar = "";

    /**
     * build callback session
     * @param session session
     * @return callback session
     */
    private Session buildResultSession(Session session)
    {
        // A null session yields an empty Session made by the builder instead of failing.
        if (session == null)
        {
            return Session.builder().build();
        }

        String messageName = session.getMessageName();
        String sender = session.getSender();
        String receiver = session.getReceiver();
        // The reply swaps sender and receiver and appends "Result" to the message name, so
        // "subscribe" sent from A to B becomes "subscribeResult" from B to A. The session id and
        // version are copied unchanged.
        messageName = messageName.concat("Result");
        return Session.builder().messageName(messageName).receiver(sender).sender(receiver)
                .sessionId(session.getSessionId()).version(session.getVersion()).build();
    }

    /**
     * parse subscribeArgsKey
     * @param context context
     * @return DsMessage
     */
    private DsMessage parseDsMessage(Context context)
    {
        // 解析DS订阅的参数
        Object subscribeArgsObj = context.get(subscribeArgsKey);
        if (!(subscribeArgsObj instanceof String))
        {
            throw new DecisionflowException("subscribeArgs is not in string type");
        }

        String subscribeArgs = (String) subscribeArgsObj;
        if (TextUtils.isEmpty(subscribeArgs))
        {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the subscribeArgs is empty", null);
            throw new DecisionflowException("the subscribeArgs is empty");
        }

        Optional<DsMessage> dsMessageOpt = JsonUtils.jsonToBean(subscribeArgs, DsMessage.class);
        if (!dsMessageOpt.isPresent())
        {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessageOpt is empty", null);
            throw new DecisionflowException("the dsMessageOpt is empty");
        }

        DsMessage dsMessage = dsMessageOpt.get();
        // Payload verification is optional; with no payLoadClassVar configured, the parsed message
        // is returned as is.
        if (TextUtils.isEmpty(payLoadClassVar))
        {
            return dsMessage;
        }

        Object payLoadClassObj = context.get(payLoadClassVar);
        if (!(payLoadClassObj instanceof Class))
        {
            throw new DecisionflowException("payLoadClassObj is not in Class type");
        }

        // The context value must be Payload or one of its subclasses; this check is what makes the
        // unchecked cast in the next call hold.
        if (!Payload.class.isAssignableFrom((Class<?>) payLoadClassObj))
        {
            throw new DecisionflowException("payLoadClassObj is not subClass of PayLoad");
        }

        if (!dsMessage.verifyConfig((Class<? extends Payload>) payLoadClassObj))
        {
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the dsMessage is invalid", null);
            throw new DecisionflowException("the dsMessage is invalid");
        }

        return dsMessage;
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // An unset key only logs a warning, and the step returns without writing either output.
        if (TextUtils.isEmpty(subscribeArgsKey) || TextUtils.isEmpty(outputSession)
                || TextUtils.isEmpty(outputContext))
        {
            Logger.warn(TAG, "any key is null");
            return;
        }

        // parseDsMessage throws on any invalid input, so the two puts below run only for a message
        // that passed every check.
        DsMessage dsMessage = parseDsMessage(context);
        context.put(outputSession, buildResultSession(dsMessage.getSession()));
        context.put(outputContext, dsMessage.getContext());
    }
}
