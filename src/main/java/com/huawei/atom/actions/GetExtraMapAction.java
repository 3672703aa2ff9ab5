/*
 * Converts a JsonObject held in the context into a Map. It derives triggerInterval from
 * timeInterval by dividing by 60, drops timeInterval and rebindDelayTime, and stores the map under
 * outputMap.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.HashSet;
import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

/**
 * 将输入的JsonObject转换为参数Map
 */
@Setter
public class GetExtraMapAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String logTag = "GetExtraMapAction";

    private String inputJsonObject = "";

    private String outputMap = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputJsonObject", inputJsonObject);
        expectNonEmptyOf("outputMap", outputMap);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Object inputJsonObjectObj = context.get(inputJsonObject);

        if (!(inputJsonObjectObj instanceof JsonObject)) {
            throw new DecisionflowException("inputJsonObjectObj is not JsonObject type");
        }
        Map<String, Object> argsVal = JsonUtils.jsonObjectToMap((JsonObject) inputJsonObjectObj);
        Object timeInterval = argsVal.get("timeInterval");
        // Only an Integer passes. Integer division discards the remainder, so 150 gives 2 and 59
        // gives 0. A missing value, or a Long or Double, throws.
        if (timeInterval instanceof Integer) {
            int val = (int) timeInterval / 60;
            argsVal.put("triggerInterval", val);
        } else {
            throw new DecisionflowException("parameter timeInterval is not int type");
        }
        HashSet<String> removeArgs = new HashSet<>();
        removeArgs.add("timeInterval");
        removeArgs.add("rebindDelayTime");
        // Runs after triggerInterval is derived, since it deletes the source key. removeIf on
        // keySet removes the entries from the map itself.
        argsVal.keySet().removeIf(ele -> containsElement(removeArgs, ele));
        Logger.debug(logTag, "argsVal::" + argsVal.toString());
        context.put(outputMap, argsVal);
    }

    private static boolean containsElement(HashSet<String> removeArgs, String str) {
        return removeArgs.contains(str);
    }
}
