/*
 * Takes the DsContext stored under messageKey, publishes its header under outputContextHeader, and
 * converts its JSON payload into an instance of the Class found under payloadClazzKey, stored
 * under outPayloadKey. The header is stored first, then the payload is checked, so a thrown error
 * still leaves the header in the context. A null payload on an Event/UnsubscribeEvents header
 * short-circuits with an empty-string output. A wrong input type, a missing Class, or a failed
 * conversion throws DecisionflowException, and the last case also posts an error code.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Optional;

import lombok.NonNull;

public class ParseDsContext extends AbstractAction {
    private static final String TAG = "ParseDsContext";

    private static final long serialVersionUID = 1L;

    /**
     * Context key of the incoming DsContext.
     */
    private String messageKey = "";

    /**
     * Context key holding the Class object that the payload is converted into.
     */
    private String payloadClazzKey = "";

    private String outPayloadKey = "";

    /**
     * Context key where the DsContext header is written.
     */
    private String outputContextHeader = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("messageKey", messageKey);
        expectNonEmptyOf("payloadClazzKey", payloadClazzKey);
        expectNonEmptyOf("outPayloadKey", outPayloadKey);
        expectNonEmptyOf("outputContextHeader", outputContextHeader);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Object registerSceneContextObj = context.get(messageKey);
        if (!(registerSceneContextObj instanceof DsContext)) {
            throw new DecisionflowException("registerSceneContexObj is not DsContext type");
        }

        DsContext registerSceneContext = (DsContext) registerSceneContextObj;
        Header header = registerSceneContext.getHeader();
        // Written before any payload check, so later throws do not remove it.
        context.put(outputContextHeader, header);

        JsonObject payloadJson = registerSceneContext.getPayload();
        // Only this one header pair may carry no payload; a null payload elsewhere still reaches
        // the conversion step.
        if (payloadJson == null
            && "Event".equals(header.getNamespace())
            && "UnsubscribeEvents".equals(header.getName())) {
            Logger.debug(TAG, "payloadJson is null,return now");
            // An empty string, rather than null, signals that there was no payload to convert.
            context.put(outPayloadKey, "");
            return;
        }
        Object payloadClassObj = context.get(payloadClazzKey);
        if (!(payloadClassObj instanceof Class)) {
            Logger.warn(TAG, "payloadObject is not special class!");
            throw new DecisionflowException("payloadObject is not special class");
        }

        // The target type is read from the context at run time, hence the raw Optional and Class.
        Optional payloadOpt = JsonUtils.jsonToBean(payloadJson, (Class) payloadClassObj);

        if (!payloadOpt.isPresent()) {
            Logger.warn(TAG, "payloadOpt is not present!");
            // The error code is reported before the exception so that the failure reaches the
            // callback.
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the payloadObj is not present", null);
            throw new DecisionflowException("the payloadObj is not present");
        }
        context.put(outPayloadKey, payloadOpt.get());
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setOutPayloadKey(String outPayloadKey) {
        this.outPayloadKey = outPayloadKey;
    }

    public void setOutputContextHeader(String outputContextHeader) {
        this.outputContextHeader = outputContextHeader;
    }

    public void setPayloadClazzKey(String payloadClazzKey) {
        this.payloadClazzKey = payloadClazzKey;
    }
}
