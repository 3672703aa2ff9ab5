package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

/**
 * Applies filtering operation on a collection in a context.
 *
 */
public class FilterAction extends AbstractAction {
    private static final String LOG_TAG = "FilterAction";
    private static final String ITEM_KEY = "item";
    private static final long serialVersionUID = 1L;
    private String name = "";
    private String inputKey = "";
    private String cond = "";

    /**
     * A missing or non-List value is treated as no candidates rather than an error, so the filter
     * silently does nothing.
     */
    private List<?> getCandidates(@NonNull final Context context) {
        final Object candidatesInContext = context.get(inputKey);
        if (!(candidatesInContext instanceof List)) {
            Logger.debug(LOG_TAG, "Candidates should be List");
            return Collections.emptyList();
        }
        return (List<?>) candidatesInContext;
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputKey", inputKey);
        expectNonEmptyOf("cond", cond);
    }

    /**
     * Removes the candidates for which cond holds.
     *
     * @param context context
     */
    @Override
    protected void doExecute(@NonNull final Context context) {
        final List<?> candidates = getCandidates(context);
        if (candidates.size() == 0) {
            Logger.debug(LOG_TAG, "current candidates do not have candidate");
            return;
        }

        // Filtering mutates the list held in the context in place. A list that does not support
        // removal, such as an immutable one, throws on the first match.
        final Iterator<?> candidateIterator = candidates.iterator();
        Logger.info(LOG_TAG, "current candidate num = %d", candidates.size());
        try {
            while (candidateIterator.hasNext()) {
                final Object candidate = candidateIterator.next();
                // add the current item to context before evaluate the cond
                context.put(ITEM_KEY, candidate);

                final boolean result = EvaluatorUtils.evaluateCondition(cond, context);
                // Matching candidates are removed, so cond describes what to drop, not what to
                // keep.
                if (result) {
                    candidateIterator.remove();
                }
            }
        } finally {
            // remove the current item
            context.remove(ITEM_KEY);
        }
    }

    /**
     * return cond.
     *
     * @return cond
     */
    public String getCond() {
        return cond;
    }

    /**
     * return inputKey.
     *
     * @return inputKey
     */
    public String getInputKey() {
        return inputKey;
    }

    /**
     * return name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * configured cond.
     *
     * @param cond cond
     */
    public void setCond(final String cond) {
        this.cond = cond;
    }

    /**
     * configured inputKey.
     *
     * @param inputKey inputKey
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    /**
     * configured name.
     *
     * @param name name
     */
    public void setName(final String name) {
        this.name = name;
    }
}
