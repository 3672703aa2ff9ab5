/*
 * Scores a top-K prediction as a hit ratio: 1.0 when any of the K highest-ranked predicted items
 * has a ground-truth value of one, otherwise 0.0.
 */
package com.huawei.estimator.kernel.evaluator;

import com.huawei.estimator.util.MathFuncs;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

/**
 * Hit ratio for top K prediction order;
 *
 */
public class HrEvaluator implements ModelEvaluator {

    private static final double HIT_SCORE = 1.0d;
    private static final double MISS_SCORE = 0.0d;

    @Override
    public double evaluate(@NonNull Vector<Serializable> predict, @NonNull Vector<Serializable> groundTruth, int topK) {
        List<Serializable> topPreItems = predict.getTopKIndices(topK);
        double score = MISS_SCORE;
        // Stops at the first hit, so several relevant items still score 1.0; an empty top-K list
        // leaves the miss score.
        for (Serializable item : topPreItems) {
            if (MathFuncs.isOne(groundTruth.getValue(item))) {
                score = HIT_SCORE;
                break;
            }
        }
        return score;
    }
}
