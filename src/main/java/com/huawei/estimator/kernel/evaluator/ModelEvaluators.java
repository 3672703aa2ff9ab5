/*
 * Keeps a static registry of model evaluators keyed by id, seeded with the hit ratio and NDCG
 * evaluators. Callers look one up with getEvaluator or add one with putEvaluator, and all callers
 * share the same map.
 */
package com.huawei.estimator.kernel.evaluator;

import android.text.TextUtils;

import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * Model evaluator according to usage scenarios;
 *
 * Building the Evaluator with REGISTER mechanism.
 *
 */
public class ModelEvaluators {

    private static final String TAG = "ModelEvaluators";

    private ModelEvaluators() {
    }

    private static final Map<String, ModelEvaluator> EVALUATORS = new HashMap<String, ModelEvaluator>() {

        private static final long serialVersionUID = 1L;

        {
            put("hitRatio", new HrEvaluator());
            put("ndcg", new NdcgEvaluator());
        }
    };

    /**
     * Returns null for an id that was never registered.
     */
    public static ModelEvaluator getEvaluator(@NonNull String evaluatorId) {
        return EVALUATORS.get(evaluatorId);
    }

    /**
     * Putting an existing id replaces its evaluator; an empty id or a null evaluator is only
     * logged and ignored.
     */
    public static void putEvaluator(String evaluatorId, ModelEvaluator evaluator) {
        if (TextUtils.isEmpty(evaluatorId) || evaluator == null) {
            Logger.warn(TAG, "evaluatorId and evaluator should not be null");
            return;
        }
        EVALUATORS.put(evaluatorId, evaluator);
    }

}
