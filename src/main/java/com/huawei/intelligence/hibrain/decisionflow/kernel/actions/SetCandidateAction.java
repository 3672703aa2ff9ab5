/*
 * Evaluates the inputKey expression with MVEL against the Context and stores a shallow copy of the
 * result under outputKey.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.mvel2.MVEL;

public class SetCandidateAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String CLASS_NAME = "SetCandidateAction";

    private String inputKey = "";

    private String outputKey = "";

    /**
     * A List becomes a new ArrayList and a Map a new HashMap, so adding or removing entries under
     * outputKey leaves the source untouched. The elements themselves are shared, and any other
     * value, including null, is stored as is.
     */
    private Object copyCollection(Object target) {
        if (target instanceof List) {
            return new ArrayList<>((List<?>) target);
        }

        if (target instanceof Map) {
            return new HashMap<>((Map<?, ?>) target);
        }

        return target;
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputKey", inputKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // inputKey is evaluated as an MVEL expression, not looked up as a plain key, so it can
        // compute a value.
        Object candidateSet = MVEL.eval(inputKey, context);
        context.put(outputKey, copyCollection(candidateSet));
    }

    public String getInputKey() {
        return inputKey;
    }

    public String getOutputKey() {
        return outputKey;
    }

    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }
}
