package com.huawei.estimator.kernel.evaluator;

import com.huawei.estimator.util.Vector;

import java.io.Serializable;

import lombok.NonNull;

/**
 * Aggregator responsible for estimate the performance of the model or long-term task;
 *
 *
 */
public interface ModelEvaluator {

    /**
     * Retrieve the estimation result based on the result of estimation task;
     *
     * @param predict the prediction result provided by algorithms
     * @param groundTruth the true value saved as baseline value
     * @param topK the K specified for the retrieve of real values from all candidates
     * @return the result calculated and represented by double
     */
    double evaluate(@NonNull Vector<Serializable> predict, @NonNull Vector<Serializable> groundTruth, int topK);
}
