package com.huawei.estimator.kernel.evaluator;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * Evaluator static factory which is specialized for all consumers' evaluating demand;
 *
 * <p>Feature evaluators built for estimating saw as features;
 */
public class FeatureEvaluators {

    private FeatureEvaluators() {
    }

    /**
     * Fixed lookup table filled once at class load; only "l2norm" is registered.
     */
    private static final Map<String, FeatureEvaluator> EVALUATORS = new HashMap<String, FeatureEvaluator>() {

        private static final long serialVersionUID = 1L;

        {
            put("l2norm", new L2Evaluator());
        }
    };

    /**
     * Returns null for an unknown id, so callers must check the result.
     */
    public static FeatureEvaluator getEvaluator(@NonNull String evaluatorId) {
        return EVALUATORS.get(evaluatorId);
    }

}
