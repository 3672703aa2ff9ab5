/*
 * Decision-flow action that reads a result code, a list of per-scene register results and the
 * request header from the flow context. It turns them into a DsContext response and stores that
 * under the output key. The four key fields are set from flow configuration through Lombok
 * setters, and checkSanity rejects any that is empty.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.data.resultdata.RegisterScenesResultPayload;
import com.huawei.atom.utils.NotifySuggestionDataUtils;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;

import lombok.NonNull;
import lombok.Setter;

public class BuildDsContext extends AbstractAction {
    @Setter
    private String resuleCodeKey = "";
    @Setter
    private String registerScenesResultsKey = "";
    @Setter
    private String headerKey = "";
    @Setter
    private String outputKey = "";

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the request namespace and appends "Rsp" to the name, so a header named
     * "registerScenes" becomes "registerScenesRsp". No other header fields are carried over.
     */
    private Header buildResponseHeader(Header header)
    {
        String namespace = header.getNamespace();
        String name = header.getName().concat("Rsp");
        return Header.builder().name(name).namespace(namespace).build();
    }
    @Override
    public void checkSanity()
    {
        expectNonEmptyOf("resuleCodeKey", resuleCodeKey);
        expectNonEmptyOf("registerScenesResultsKey", registerScenesResultsKey);
        expectNonEmptyOf("headerKey", headerKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context)
    {
        Object resultCodeObj = context.get(resuleCodeKey);
        Object registerScenesResultsObj = context.get(registerScenesResultsKey);
        Object headerObj = context.get(headerKey);
        // Each input is type-checked and a DecisionflowException is thrown on mismatch. A missing
        // key fails the same way, since a null value fails instanceof.
        if (!(resultCodeObj instanceof Integer))
        {
            throw new DecisionflowException("resultCodeObj is not int type");
        }

        int resultCode = (int)resultCodeObj;
        if (!(headerObj instanceof Header))
        {
            throw new DecisionflowException("dsContextHeaderObj is not header int type");
        }

        if (!(registerScenesResultsObj instanceof List))
        {
            throw new DecisionflowException("registerScenesResultsKeyObj is not in list type");
        }

        // The list is passed on as a raw List, so the types of its elements are not checked here.
        RegisterScenesResultPayload payload = NotifySuggestionDataUtils.buildSceneResultPayLoad(
                resultCode, (List) registerScenesResultsObj);
        Header header = (Header) headerObj;
        // If the payload does not serialize to a JSON object, an empty JsonObject is used instead,
        // so the DsContext payload is always an object.
        JsonElement jsonElement = JsonUtils.beanToJsonTree(payload);
        DsContext dsContext = DsContext.builder().header(buildResponseHeader(header))
                .payload(jsonElement instanceof JsonObject ? (JsonObject) jsonElement : new JsonObject())
                .build();
        context.put(outputKey, dsContext);
    }
}
