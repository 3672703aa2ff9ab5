package com.huawei.estimator.kernel.evaluator;

import com.huawei.estimator.util.Vector;

import lombok.NonNull;

/**
 * Evaluator for evaluation based on only Blue-Label Feature {@link com.huawei.estimator.kernel.generator.FeatureGenerator} or model {@link ModelEvaluator}
 *
 * <p> This interface is designed for yielding evaluation scores for unlabelled business environments.
 */
public interface FeatureEvaluator {

    /**
     * Reduces a whole feature vector to one score, with no labels involved.
     */
    double evaluate(@NonNull Vector<?> vector);

}
