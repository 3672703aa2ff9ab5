package com.huawei.forecast.common.loss;

import com.huawei.forecast.common.core.MathUtil;

/**
 * Logistic class.
 */
public class Logistic extends LossFunction {
    private MathUtil mathUtil = new MathUtil();

    /**
     * Compute gradients.
     *
     * @param labels  array of labels
     * @param scores  array of predicted scores
     * @param weights weight of each instance
     * @return gradients
     */
    @Override
    public double[] computeGradient(final double[] labels, final double[] scores, final double[] weights) {
        if (labels == null || scores == null || weights == null) {
            return new double[0];
        }
        final double[] gradients = new double[labels.length];
        // softmax fills gradients with probabilities from scores; gradient i is then (p_i -
        // label_i) * weight_i, e.g. p = 0.7, label 1, weight 2 gives -0.6.
        mathUtil.softmax(gradients, scores);
        for (int i = 0; i < labels.length; i++) {
            gradients[i] = (gradients[i] - labels[i]) * weights[i];
        }
        return gradients;
    }

    /**
     * Compute loss.
     *
     * @param labels  array of labels
     * @param scores  array of predicted scores
     * @param weights weight of each instance
     * @return loss
     */
    @Override
    public double computeLoss(final double[] labels, final double[] scores, final double[] weights) {
        double result = 0.0d;
        if (labels == null || scores == null || weights == null) {
            return result;
        } else {
            final double[] probabilities = new double[labels.length];
            mathUtil.softmax(probabilities, scores);
            for (int i = 0; i < labels.length; i++) {
                // Weighted cross-entropy; a probability of zero with a nonzero label makes log
                // return negative infinity and the loss positive infinity.
                result -= (labels[i] * Math.log(probabilities[i])) * weights[i];
            }
        }
        return result;
    }
}
