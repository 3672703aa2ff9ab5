/*
 * Decision-flow action that assembles a DsMessage from a context list and a reply session already
 * placed in the flow context. It serializes the message to JSON and writes the text under the
 * configured output key.
 */
package com.huawei.atom.actions;

import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;

import lombok.NonNull;
import lombok.Setter;

public class BuildDsMessage extends AbstractAction {
    @Setter
    private String resultContextListKey = "";
    @Setter
    private String resultSessionKey = "";
    @Setter
    private String outputDsMessageKey = "";
    private static final long serialVersionUID = 1L;

    @Override
    public void checkSanity()
    {
        expectNonEmptyOf("resultContextListKey", resultContextListKey);
        expectNonEmptyOf("resultSessionKey", resultSessionKey);
        expectNonEmptyOf("outputDsMessageKey", outputDsMessageKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Object resultContextListObj = context.get(resultContextListKey);
        Object resultSessionObj = context.get(resultSessionKey);

        // Both inputs are type-checked, and a missing or wrong-typed value throws
        // DecisionflowException. The types of the list's elements are not checked.
        if (!(resultContextListObj instanceof List))
        {
            throw new DecisionflowException("resultCodeObj is not List type");
        }

        List resultContextList = (List) resultContextListObj;

        if (!(resultSessionObj instanceof Session))
        {
            throw new DecisionflowException("resultSessionObj is not Session type");
        }

        Session resultSession = (Session) resultSessionObj;

        DsMessage dsMessage = DsMessage.builder().context(resultContextList).session(resultSession).build();
        // The output is JSON text rather than the DsMessage object, so later steps reading
        // outputDsMessageKey receive a String.
        String dsMessageStr = JsonUtils.beanToJson(dsMessage);
        context.put(outputDsMessageKey, dsMessageStr);
    }
}
