/*
 * Copies the leading part of an already ordered list in the context into another context key.
 * execute checks that the context and both keys are set, evaluates the topk expression against the
 * context, reads the list at inputKey and writes the first min(topk, size) items to outputKey. The
 * three setters must be called before execute.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * 从context中的有序召回结果里取前topk项，写入outputKey
 */
public class SelectTopKAction implements Action {
    private static final String logTag = "selectTopKAction";

    private static final long serialVersionUID = 1L;

    /**
     * Context key of the input list; execute throws when it is empty.
     */
    private String inputKey = "";

    /**
     * An expression rather than a literal number, resolved by EvaluatorUtils against the context
     * on each run; it must yield a non-negative Integer.
     */
    private String topk = "";

    private String outputKey = "";

    @Override
    public void execute(final Context context) {
        if (context == null || TextUtils.isEmpty(inputKey) || TextUtils.isEmpty(outputKey)) {
            throw new DecisionflowException("context or inputKey or outputKey should not be null");
        }

        Object maxRecallNumberObj = EvaluatorUtils.evaluate(topk, context);
        Object recallObj = context.get(inputKey);
        if (!(recallObj instanceof List)) {
            throw new DecisionflowException("sortedRecallResults is not in list type");
        }

        List sortedRecallResults = (List) recallObj;
        // An empty input yields an empty output before topk is checked, so an invalid topk is not
        // reported in this case.
        if (sortedRecallResults.isEmpty()) {
            context.put(outputKey, Collections.emptyList());
            return;
        }

        if (!(maxRecallNumberObj instanceof Integer) || (Integer) maxRecallNumberObj < 0) {
            throw new DecisionflowException("maxRecallNum is not a valid integer");
        }

        // Example: with 10 items, topk 3 gives items 0..2, topk 20 gives all 10 items and topk 0
        // gives an empty list.
        int recallNum = Math.min((Integer) maxRecallNumberObj, sortedRecallResults.size());
        Logger.debug(logTag, "sortedRecallResults.size = %d, recallNum = %d", sortedRecallResults.size(), recallNum);
        // subList returns a view backed by the input list, not a copy.
        context.put(outputKey, sortedRecallResults.subList(0, recallNum));
    }

    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }

    public void setTopk(final String topk) {
        this.topk = topk;
    }
}
