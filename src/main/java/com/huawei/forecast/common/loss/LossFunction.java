package com.huawei.forecast.common.loss;

/**
 * Loss function class.
 */
public abstract class LossFunction {
    /**
     * Compute loss.
     *
     * @param labels  instance label array
     * @param scores  predicted values of the instances
     * @param weights weights of the instances
     * @return loss
     */
    public abstract double computeLoss(final double[] labels, final double[] scores, final double[] weights);

    /**
     * Compute gradients.
     *
     * @param labels  instance label array
     * @param scores  predicted values of the instances
     * @param weights weights of the instances
     * @return gradients
     */
    public abstract double[] computeGradient(final double[] labels, final double[] scores, final double[] weights);

    /**
     * Validate the arrays.
     *
     * @param labels  instance label array
     * @param scores  predicted values of the instances
     * @param weights weights of the instances
     * @return validity of the parameters
     */
    public boolean isValid(final double[] labels, final double[] scores, final double[] weights) {
        // The order of checks matters only for speed; an empty or null array fails before any
        // length comparison.
        if (!isNonEmpty(labels)) {
            return false;
        }
        if (!isNonEmpty(scores)) {
            return false;
        }
        if (!isNonEmpty(weights)) {
            return false;
        }
        // The length of scores is not compared with labels, and NaN values are not rejected
        // because isFinite only checks for the two infinities.
        if (labels.length != weights.length) {
            return false;
        }
        if (!isFinite(labels)) {
            return false;
        }
        if (!isFinite(weights)) {
            return false;
        }
        return true;
    }

    /**
     * Check that no value in the array is infinite.
     *
     * @param values array elements
     * @return true if no array element is infinite
     */
    public boolean isFinite(final double[] values) {
        for (int i = 0; i < values.length; i++) {
            // NaN compares unequal to both infinities, so an array holding NaN still counts as
            // finite.
            if (values[i] == Double.NEGATIVE_INFINITY || values[i] == Double.POSITIVE_INFINITY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the array is empty.
     *
     * @param values array to be checked
     * @return true if the array isn't empty
     */
    public boolean isNonEmpty(final double[] values) {
        return values != null && values.length != 0;
    }
}
