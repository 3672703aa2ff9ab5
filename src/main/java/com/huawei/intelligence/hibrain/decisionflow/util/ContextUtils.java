/*
 * Reads a candidate list from a decision-flow Context by key and returns an immutable empty list
 * instead of failing when the value is not a List.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public class ContextUtils {
    private static final String LOG_TAG = ContextUtils.class.getSimpleName();

    private ContextUtils() {}

    /**
     * get candidate list.
     *
     * @return list,never null
     */
    public static List<?> getCandidateList(@NonNull Context context, String candidateInputFrom) {
        final Object candidateInput = context.get(candidateInputFrom);
        // A null value also fails instanceof, so it takes the empty-list path and is only logged
        // at debug level.
        if (!(candidateInput instanceof List<?>)) {
            Logger.debug(LOG_TAG, "Candidates should be List");
            return Collections.emptyList();
        }
        return (List<?>) candidateInput;
    }
}
