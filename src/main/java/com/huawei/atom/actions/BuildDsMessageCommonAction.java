/*
 * Decision-flow action that packages a content-data list, a content version and a reply session
 * from the flow context into one JSON message. The message has top-level "session" and "content"
 * members, and the text is stored under the configured output key. All five key fields come from
 * configuration, and checkSanity rejects any empty one.
 */
package com.huawei.atom.actions;

import com.huawei.common.data.CommonContent;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

public class BuildDsMessageCommonAction extends AbstractAction {
    @Setter
    private String resultContentDataListKey = "";

    @Setter
    private String resultSessionKey = "";

    @Setter
    private String resultContentVersionKey = "";

    @Setter
    private String outputDsMessageStrKey = "";

    @Setter
    private String realMessageNameKey = "";

    /**
     * Sized for exactly the two entries put into the message map below.
     */
    private static final int INITIAL_CAPACITY = 2;
    private static final long serialVersionUID = 1L;

    @Override
    public void checkSanity() {
        expectNonEmptyOf("resultContentDataListKey", resultContentDataListKey);
        expectNonEmptyOf("resultSessionKey", resultSessionKey);
        expectNonEmptyOf("outputDsMessageStrKey", outputDsMessageStrKey);
        expectNonEmptyOf("resultContentVersionKey", resultContentVersionKey);
        expectNonEmptyOf("realMessageNameKey", realMessageNameKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {

        Object resultContentDataListObj = context.get(resultContentDataListKey);
        Object resultSessionObj = context.get(resultSessionKey);

        if (!(resultContentDataListObj instanceof List)) {
            throw new DecisionflowException("contentDatasObj is not List type");
        }

        List contentDataList = (List) resultContentDataListObj;

        if (!(resultSessionObj instanceof Session)) {
            throw new DecisionflowException("sessionObj is not Session type");
        }

        Session resultSession = (Session) resultSessionObj;
        // Overwrites the session's message name with the value under realMessageNameKey, passing
        // "" as the fallback to getString. The Session object taken from the context is changed in
        // place, so anything else holding it sees the new name.
        resultSession.setMessageName(context.getString(realMessageNameKey, ""));

        Object contentVersionObj = context.get(resultContentVersionKey);

        // The version is checked only after the session has already been modified. A missing or
        // non-String version throws DecisionflowException like the other inputs.
        if (!(contentVersionObj instanceof String)) {
            throw new DecisionflowException("contentVersionObj is not String type");
        }

        String contentVersion = (String) contentVersionObj;
        CommonContent resultContent = CommonContent.builder().contentDatas(contentDataList)
                .contentVersion(contentVersion).build();
        // A plain map is serialized instead of a dedicated bean, so the JSON top level is built
        // from just these two entries.
        Map<String, Object> dsMessageMap = new HashMap<>(INITIAL_CAPACITY);
        dsMessageMap.put("session", resultSession);
        dsMessageMap.put("content", resultContent);
        String dsMessageStr = JsonUtils.beanToJson(dsMessageMap);
        context.put(outputDsMessageStrKey, dsMessageStr);
    }
}
