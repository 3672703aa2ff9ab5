/*
 * A decision-flow step that unwraps a DsContext stored in the Context. It puts the header under
 * one key and the payload, converted to a bean of a class also taken from the Context, under
 * another. The four key fields come from the setters and must be set before execution. An
 * unsubscribe event with no payload passes through with an empty string as output. Every other
 * failure throws DecisionflowException, and a payload that does not convert also posts an error
 * code first.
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

public class ParseContentDataCommonAction extends AbstractAction {
    private static final String TAG = "ParseContentDataCommonAction";

    private static final long serialVersionUID = 1L;

    /**
     * Context key of the input DsContext.
     */
    private String contentDataKey = "";

    /**
     * Context key whose value must be a Class object, used as the target bean type.
     */
    private String payloadClazzKey = "";

    /**
     * Context key that receives the converted bean, or an empty string in the unsubscribe case.
     */
    private String outPayloadKey = "";

    private String outputContentDataHeader = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("messageKey", contentDataKey);
        expectNonEmptyOf("payloadClazzKey", payloadClazzKey);
        expectNonEmptyOf("outPayloadKey", outPayloadKey);
        expectNonEmptyOf("outputContextHeader", outputContentDataHeader);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Object contentDataObj = context.get(contentDataKey);
        if (!(contentDataObj instanceof DsContext)) {
            throw new DecisionflowException("contentDataObj is not DsContext type");
        }

        DsContext contentData = (DsContext) contentDataObj;
        Header header = contentData.getHeader();
        // The header is published before any payload check, so it stays in the context even when a
        // later step throws.
        context.put(outputContentDataHeader, header);

        JsonObject payloadJson = contentData.getPayload();
        Logger.debug(TAG, "payload data is :: %s", payloadJson);
        // A missing payload is tolerated only for the Event namespace with the UnsubscribeEvents
        // name; a null payload under any other header goes on to the class lookup and conversion
        // below.
        if (payloadJson == null
            && "Event".equals(header.getNamespace())
            && "UnsubscribeEvents".equals(header.getName())) {
            Logger.debug(TAG, "payloadJson is null, return now");
            // An empty string, not null, marks the no-payload case in the output.
            context.put(outPayloadKey, "");
            return;
        }
        Object payloadClassObj = context.get(payloadClazzKey);
        if (!(payloadClassObj instanceof Class)) {
            Logger.warn(TAG, "payloadClassObj is not special class!");
            throw new DecisionflowException("payloadObject is not special class");
        }

        // Raw types are used because the bean class is known only at run time, from the context.
        Optional payloadOpt = JsonUtils.jsonToBean(payloadJson, (Class) payloadClassObj);
        if (!payloadOpt.isPresent()) {
            Logger.warn(TAG, "payloadOpt is not present!");
            // The error code is posted before the throw, so the callback sees the failure even
            // though the flow aborts.
            IntentAnalysisCallbackUtil.postErrorCode(TAG, context, "the payloadObj is not present", null);
            throw new DecisionflowException("the payloadObj is not present");
        }
        context.put(outPayloadKey, payloadOpt.get());
    }

    public void setContentDataKey(String contentDataKey) {
        this.contentDataKey = contentDataKey;
    }

    public void setOutPayloadKey(String outPayloadKey) {
        this.outPayloadKey = outPayloadKey;
    }

    public void setOutputContentDataHeader(String outputContentDataHeader) {
        this.outputContentDataHeader = outputContentDataHeader;
    }

    public void setPayloadClazzKey(String payloadClazzKey) {
        this.payloadClazzKey = payloadClazzKey;
    }
}
