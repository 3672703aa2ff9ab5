/*
 * Splits a list held in the context by a condition that is evaluated once per element. Each
 * element is exposed to the condition under the context key "item". Elements for which the
 * condition holds go, in order, into a new list under outputKey. When remove is exactly "true"
 * (the default), the non-matching elements replace the list under inputKey, so the matched ones
 * are moved out; otherwise the input list is left as it was.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

/**
 * Groups candidates into two groups based on a predicate.
 *
 */
public class GroupAction extends AbstractAction {
    private static final String LOG_TAG = "GroupAction";
    private static final String ITEM_KEY = "item";
    private static final String TRUE_VALUE = "true";
    private static final long serialVersionUID = 1L;
    private String outputKey = "";
    private String inputKey = "";
    private String cond = "";
    /**
     * Kept as a string from configuration. Only the exact value "true" enables removal, so "True"
     * or "yes" disables it.
     */
    private String remove = TRUE_VALUE;

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputKey", inputKey);
        expectNonEmptyOf("outputKey", outputKey);
        expectNonEmptyOf("cond", cond);
    }

    /**
     * Groups candidates into two groups based on a predicate.
     *
     * @param context context
     */
    @Override
    protected void doExecute(@NonNull final Context context) {
        final Object candidatesInContext = context.get(inputKey);
        // A missing or non-list value is skipped at debug level, and outputKey is not written at
        // all in that case, unlike the empty-list case below.
        if (!(candidatesInContext instanceof List)) {
            Logger.debug(LOG_TAG, "Candidates should be List");
            return;
        }
        final List<?> candidates = (List<?>) candidatesInContext;
        if (candidates.size() == 0) {
            Logger.debug(LOG_TAG, "current candidates do not have candidate");
            // An empty input still publishes an empty list under outputKey, so later steps can
            // read it.
            context.put(outputKey, new ArrayList<>(0));
            return;
        }

        final Iterator<?> candidateIterator = candidates.iterator();
        final List<Object> matchedCandidates = new LinkedList<>();
        final List<Object> unMatchedCandidates = new LinkedList<>();
        final boolean isRemove = !TextUtils.isEmpty(remove) && TRUE_VALUE.equals(remove);

        // Each candidate overwrites any existing "item" value. The finally block removes that key
        // even when a condition throws, so "item" is absent from the context afterwards.
        try {
            while (candidateIterator.hasNext()) {
                final Object candidate = candidateIterator.next();
                context.put(ITEM_KEY, candidate);
                final boolean result = EvaluatorUtils.evaluateCondition(cond, context);
                if (result) {
                    matchedCandidates.add(candidate);
                } else if (isRemove) {
                    unMatchedCandidates.add(candidate);
                }
            }
        } finally {
            context.remove(ITEM_KEY);
        }
        // The input key receives a new list; the original is not edited in place. For example,
        // input [1,2,3] with cond item > 1 gives outputKey [2,3] and inputKey [1]. With removal
        // off, inputKey still holds the same [1,2,3].
        if (isRemove) {
            context.put(inputKey, unMatchedCandidates);
        }
        Logger.info(LOG_TAG, "group %s candidate num = %d", outputKey, matchedCandidates.size());
        context.put(outputKey, matchedCandidates);
    }

    /**
     * Get cond.
     *
     * @return cond
     */
    public String getCond() {
        return cond;
    }

    /**
     * Get inputKey.
     *
     * @return inputKey
     */
    public String getInputKey() {
        return inputKey;
    }

    /**
     * Get outputKey.
     *
     * @return outputKey
     */
    public String getOutputKey() {
        return outputKey;
    }

    /**
     * Get remove.
     *
     * @return remove
     */
    public String getRemove() {
        return remove;
    }

    /**
     * Configured cond.
     *
     * @param cond cond
     */
    public void setCond(final String cond) {
        this.cond = cond;
    }

    /**
     * Configured inputKey.
     *
     * @param inputKey inputKey
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    /**
     * Configured outputKey.
     *
     * @param outputKey outputKey
     */
    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }

    /**
     * configured remove.
     *
     * @param remove remove
     */
    public void setRemove(final String remove) {
        this.remove = remove;
    }
}
