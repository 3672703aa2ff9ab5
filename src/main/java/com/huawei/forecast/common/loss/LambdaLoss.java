/*
 * Computes a pairwise ranking loss and its per-instance gradient over one list of scored
 * instances. Both public methods visit each ordered pair (i, j) where the label at i is not below
 * the label at j, and skip equal-label pairs whose weights match. Each kept pair is weighted by
 * the weight difference when the labels are equal, and by the weight sum when they differ. The
 * gradient divides that pair weight by exp(s_i - s_j) + 1, which the two private helpers build.
 * When any input is null, computeLoss returns 0 and computeGradient returns an empty array.
 */
package com.huawei.forecast.common.loss;

/**
 * Lambda loss class.
 */
public class LambdaLoss extends LossFunction {
    /**
     * Tolerance used in computeLoss to treat two labels, and two weights, as equal; a pair within
     * it on both counts is skipped, and that also drops every i == j pair.
     */
    private static final double LOSS_EPSILON = 1.0E-7;
    /**
     * Lower bound on the magnitude of a gradient denominator.
     */
    private static final double GRAD_EPSILON = 1.0E-6;

    /**
     * With weighti 1 and weightj 0, as computeGradient calls it, this returns exp(scorei - scorej)
     * + 1; pairwiseRightTerm gives the same value for those arguments.
     */
    private double pairwiseLeftTerm(final double scorei, final double scorej, final double weighti,
                                    final double weightj) {
        final double x = Math.exp(scorei - scorej) + 1.0d;
        return x * (weighti - weightj);
    }

    private double pairwiseRightTerm(final double scorei, final double scorej, final double weighti,
                                     final double weightj) {
        final double x = Math.exp(scorei - scorej) + 1.0d;
        return x * (weighti + weightj);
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
            // All three arrays are indexed up to labels.length, so scores and weights must be at
            // least that long. Example: labels {2, 1}, scores {0, 0}, weights {1, 1} keep only the
            // pair (0, 1), which adds log(2) * 2 ≈ 1.386.
            for (int i = 0; i < labels.length; i++) {
                for (int j = 0; j < labels.length; j++) {
                    if (labels[i] < labels[j]) {
                        continue;
                    } else if (Math.abs(labels[i] - labels[j]) < LOSS_EPSILON
                               && Math.abs(weights[i] - weights[j]) < LOSS_EPSILON) {
                        continue;
                    }

                    // Labels that lie within LOSS_EPSILON of each other but are not exactly equal
                    // take the weight-sum branch.
                    if (labels[i] == labels[j]) {
                        result += Math.log(Math.exp(-(scores[i] - scores[j])) + 1) * (weights[i] - weights[j]);
                    } else {
                        result += Math.log(Math.exp(-(scores[i] - scores[j])) + 1) * (weights[i] + weights[j]);
                    }
                }
            }
            return result;
        }
    }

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
        // Gradients start at zero and collect a contribution from both members of every kept pair.
        // In the earlier example the pair (0, 1) has denominator exp(0) + 1 = 2 and moves each
        // gradient by 2 / 2, giving {-1, 1}.
        final double[] gradients = new double[labels.length];
        for (int i = 0; i < labels.length; i++) {
            for (int j = 0; j < labels.length; j++) {
                if (labels[i] < labels[j]) {
                    continue;
                } else if (labels[i] == labels[j]) {
                    // Unlike computeLoss, this skips an equal-label pair only when the two weights
                    // match exactly.
                    if (weights[i] == weights[j]) {
                        continue;
                    }
                }

                if (labels[i] == labels[j]) {
                    double absdenominator = pairwiseLeftTerm(scores[i], scores[j], 1.0d, 0.0d);
                    final double absdenominatorEpsilon = GRAD_EPSILON;
                    if (Math.abs(absdenominator) < absdenominatorEpsilon) {
                        absdenominator = absdenominatorEpsilon;
                    }
                    // Equal-label pairs move the two gradients in opposite directions, scaled by
                    // the weight difference, as do differing labels below with the weight sum.
                    gradients[i] -= (weights[i] - weights[j]) / absdenominator;
                    gradients[j] += (weights[i] - weights[j]) / absdenominator;
                } else {
                    double absdenominator = pairwiseRightTerm(scores[i], scores[j], 1.0d, 0.0d);
                    final double absdenominatorEpsilon = GRAD_EPSILON;
                    if (Math.abs(absdenominator) < absdenominatorEpsilon) {
                        absdenominator = absdenominatorEpsilon;
                    }
                    gradients[i] -= (weights[i] + weights[j]) / absdenominator;
                    gradients[j] += (weights[i] + weights[j]) / absdenominator;
                }
            }
        }
        return gradients;
    }
}
