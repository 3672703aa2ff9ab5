package com.huawei.estimator.kernel.evaluator;

import com.huawei.estimator.util.Vector;

import lombok.NonNull;

/**
 * Norm 2 of the target vector;
 *
 */
public class L2Evaluator implements FeatureEvaluator {

    private static final int L2_NORM = 2;

    /**
     * Calculate the L2 norm of the target vector;
     *
     * @param vector target vector
     * @return L2 norm value
     */
    @Override
    public double evaluate(@NonNull Vector<?> vector) {
        // Sum of squares, e.g. entries 3 and 4 give 9 + 16 = 25 and a norm of 5. An empty vector
        // gives 0.
        double norm2 = 0.0d;
        for (Vector.Entry entry : vector) {
            norm2 += (Math.pow(entry.getValue(), L2_NORM));
        }
        return Math.sqrt(norm2);
    }
}
