/*
 * Replaces an object in the context with its JSON form under the same key, using
 * JsonUtils.beanToJson.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.Locale;

import lombok.NonNull;

/**
 * bean转json.
 *
 */
public class BeanToJsonAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String LOG_PREFIX = "BeanToJsonAction:: ";

    private String inputKey = "";

    @Override
    public void checkSanity() {
        // Only the key name is checked here; whether a value exists is checked on each execution.
        expectNonEmptyOf("inputKey", inputKey);
    }

    @Override
    protected void doExecute(@NonNull final Context context) {
        // An absent key and a key mapped to null are both rejected, and the message names the key.
        // A present value is overwritten in place, so the original object is no longer reachable
        // under inputKey.
        if (context.getOrDefault(inputKey, null) == null) {
            throw new DecisionflowException(String.format(Locale.ENGLISH, LOG_PREFIX + "%s is not in context",
                inputKey));
        }
        context.put(inputKey, JsonUtils.beanToJson(context.get(inputKey)));
    }

    /**
     * 取得inputKey.
     *
     * @return inputKey
     */
    public String getInputKey() {
        return inputKey;
    }

    /**
     * 设置inputKey.
     *
     * @param inputKey inputKey
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }
}
