/*
 * Sorts, in place, the List stored in the Context under inputKey. Each pair of items is exposed as
 * itemA and itemB, and the boolean condition cond, evaluated through EvaluatorUtils, decides their
 * order.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public class SortAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String CLASS_NAME = "SortAction";

    /**
     * These Context keys hold the pair being compared; they are rewritten for every comparison and
     * removed once sorting ends.
     */
    private static final String LEFT_ITEM_KEY = "itemA";

    private static final String RIGHT_ITEM_KEY = "itemB";

    private String cond = "";

    private String inputKey = "";

    /**
     * A missing or non-List value is logged and treated as an empty list, so the action then does
     * nothing.
     */
    private List<?> getCandidates(@NonNull Context context) {
        Object candidateSet = context.get(inputKey);
        if (!(candidateSet instanceof List)) {
            Logger.debug(CLASS_NAME, "Candidates should be List.");
            return Collections.emptyList();
        }

        return (List<?>) candidateSet;
    }

    /**
     * The condition sees the two items as itemA and itemB. True means itemA sorts after itemB. When
     * the condition is false in both orders, the items count as equal and the result is 0.
     */
    private int compareCandidates(final Context context, Object leftItem, Object rightItem) {
        context.put(LEFT_ITEM_KEY, leftItem);
        context.put(RIGHT_ITEM_KEY, rightItem);
        // Example: with cond "itemA.score < itemB.score", a lower score sorts after a higher one,
        // which gives descending order. The condition may be evaluated twice for one comparison.
        if (EvaluatorUtils.evaluateCondition(cond, context)) {
            return 1;
        }
        context.put(LEFT_ITEM_KEY, rightItem);
        context.put(RIGHT_ITEM_KEY, leftItem);
        return EvaluatorUtils.evaluateCondition(cond, context) ? -1 : 0;
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("cond", cond);
        expectNonEmptyOf("inputKey", inputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        final List<?> candidateSet = getCandidates(context);
        if (candidateSet.size() == 0) {
            Logger.debug(CLASS_NAME, "current candidates do not have candidate");
            return;
        }

        try {
            // List.sort reorders the same list object, so the sorted order is visible under
            // inputKey without a put.
            candidateSet.sort((leftItem, rightItem) -> compareCandidates(context, leftItem, rightItem));
        } finally {
            // Removing the keys in finally clears the pair even when a comparison throws. Any
            // earlier values stored under itemA or itemB are lost as well.
            context.remove(LEFT_ITEM_KEY);
            context.remove(RIGHT_ITEM_KEY);
        }
    }

    public String getCond() {
        return cond;
    }

    public String getInputKey() {
        return inputKey;
    }

    public void setCond(final String cond) {
        this.cond = cond;
    }

    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }
}
