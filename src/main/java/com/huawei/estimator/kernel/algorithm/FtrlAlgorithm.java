/*
 * An online multiclass linear classifier over a sparse weight matrix whose rows are feature ids
 * and whose columns are class ids, trained per sample by a gradient step followed by L1
 * soft-thresholding. instantiate must run first: it reads lambda, alpha and the training-times
 * limit from JSON and creates an empty matrix. updateLabels registers classes and gives each new
 * class an initial bias weight in the BIAS_FEATURE row. predictProba multiplies the weights by a
 * feature vector and applies a softmax in place; predict orders classes from that result, and
 * train uses the same probabilities to update the top-K predicted and the true classes.
 * getFeatureIdsToCompact ranks feature rows with a named evaluator and picks the lowest-scored
 * ones to drop.
 */
package com.huawei.estimator.kernel.algorithm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.evaluator.FeatureEvaluators;
import com.huawei.estimator.util.JsonUtils;
import com.huawei.estimator.util.MathFuncs;
import com.huawei.estimator.util.Matrix;
import com.huawei.estimator.util.SparseMatrix;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Regularized linear algorithm with dedicated cold-start approach.
 */
@SuppressWarnings({
        "PMD.TooManyMethods",
        "PMD.LongVariable",
        "PMD.AvoidDuplicateLiterals"})
public class FtrlAlgorithm implements Algorithm<Serializable, Serializable> {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "FtrlAlgorithm";

    // feature id of the row holding the bias weight of each class
    private static final String BIAS_FEATURE = "bias_bias";
    // initial bias weight of a newly added class
    private static final double INIT_BIAS_WEIGHT = -10.0;
    // default learning rate
    private static final double DEFAULT_ALPHA = 0.001;
    // default L1 regularization
    private static final double DEFAULT_LAMBDA = 0.1;
    // default training times limit,
    // training times are capped at this limit, so the learning rate stops decaying afterwards.
    private static final int DEFAULT_TRAINING_TIMES_LIMIT = 1000000;
    // bound passed to the softmax
    private static final double MAX_ABS_VALUE = 14;

    private static final String LAMBDA_PARAM = "lambda";
    private static final String ALPHA_PARAM = "alpha";
    private static final String TRAINING_TIMES_LIMIT = "trainingTimesLimit";
    private static final String TARGETS = "targets";
    private static final String TARGET_TYPE = "targetType";

    // Row index is the feature id, column index the class id; it stays null until instantiate
    // creates it.
    private Matrix<Serializable, Serializable> weights;
    // Counts train calls, capped at trainingTimesLimit; it drives the decay of the learning rate.
    private int trainingTimes = 0;
    // training times are capped at this limit, so the learning rate stops decaying afterwards.
    private int trainingTimesLimit = DEFAULT_TRAINING_TIMES_LIMIT;
    // L1 regularization strength
    private double lambda = DEFAULT_LAMBDA;
    // Base learning rate, divided by the square root of trainingTimes on each step.
    private double alpha = DEFAULT_ALPHA;

    // getAsDouble and getAsInt throw ClassCastException or IllegalStateException on non-numeric
    // JSON; instantiate turns these into IntelligenceRuntimeException.
    private void parseLambda(JsonElement lambdaElement) {
        lambda = lambdaElement.getAsDouble();
    }

    private void parseAlpha(JsonElement alphaElement) {
        alpha = alphaElement.getAsDouble();
    }

    private void parseTrainingTimesLimit(JsonElement trainingTimesLimitElement) {
        trainingTimesLimit = trainingTimesLimitElement.getAsInt();
    }

    // One entry per weight row: size is the number of stored class weights in that row, and score
    // comes from the evaluator looked up by id.
    private List<FeatureInfo> generateFeatureInfos(String featureEvaluationStrategyId) {
        Set<Serializable> featureIds = weights.getRowIndices();
        List<FeatureInfo> allFeatures = new ArrayList<>(featureIds.size());
        for (Serializable featureId : featureIds) {
            Vector<Serializable> featureVector = weights.getRowView(featureId);
            allFeatures.add(FeatureInfo.builder()
                    .id(featureId)
                    .size(featureVector.size())
                    .score(FeatureEvaluators.getEvaluator(featureEvaluationStrategyId).evaluate(featureVector))
                    .build());
        }
        return allFeatures;
    }

    // For example alpha 0.001 and trainingTimes 100 give 0.0001; train increments the counter
    // before calling this, so the divisor is at least 1 while the limit is positive.
    private double getLearningRate() {
        return alpha / Math.sqrt(trainingTimes);
    }

    // The union of the top-K predicted classes and every class whose ground-truth value is one;
    // with topK 3 and a true class outside the top 3, four classes are trained.
    private Set<Serializable> getTrainingIndices(Vector<Serializable> predictResult, Vector<Serializable> groundTruth,
            int topK) {
        Set<Serializable> result = new HashSet<>(predictResult.getTopKIndices(topK));
        groundTruth.getSortedEntries().stream().filter(e -> MathFuncs.isOne(e.getValue())).forEach(
                k -> result.add(k.getIndex()));
        return result;
    }

    // A low starting bias keeps a new class's score small until training raises it.
    private void initBiasWeight(Serializable targetName) {
        weights.setValue(BIAS_FEATURE, targetName, INIT_BIAS_WEIGHT);
    }

    public double getAlpha() {
        return alpha;
    }

    @Override
    public Set<Serializable> getFeatureIdsToCompact(int ceiling, double compactRatio,
            @NonNull String evaluatorId) {
        List<FeatureInfo> allFeatures = generateFeatureInfos(evaluatorId);
        // Ascending score, so the lowest-scored features are chosen first.
        allFeatures.sort(Comparator.comparingDouble(FeatureInfo::getScore));
        int removedCap = 0;
        Assert.assertTrue(compactRatio > 0 && compactRatio <= 1, "compacting ratio should between 0 to 1.");
        // Entries to free: for size 1200, ceiling 1000 and ratio 0.9 this is 300, and rows are
        // taken until their summed sizes reach 300.
        double globalCap = weights.size() - ceiling * compactRatio;
        Set<Serializable> idsToRemove = new HashSet<>();
        for (FeatureInfo feature : allFeatures) {
            // The bias row is never chosen, so class biases survive compaction.
            if (BIAS_FEATURE.equals(feature.getId())) {
                continue;
            }
            removedCap += feature.getSize();
            idsToRemove.add(feature.getId());
            // The check comes after adding, so the row that crosses the cap is included; if all
            // non-bias rows together fall short, all of them are returned.
            if (removedCap >= globalCap) {
                break;
            }
        }
        return idsToRemove;
    }

    public double getLambda() {
        return lambda;
    }

    @Override
    public int getTrainingTimes() {
        return trainingTimes;
    }

    public int getTrainingTimesLimit() {
        return trainingTimesLimit;
    }

    public Matrix<Serializable, Serializable> getWeights() {
        return weights;
    }

    @Override
    public boolean isNeedCompact(int capacity) {
        return weights.size() > capacity;
    }

    @Override
    public List<Serializable> predict(@NonNull Vector<Serializable> features) {
        return predictProba(features).getSortedEntries()
                .stream()
                .map(Vector.Entry::getIndex)
                .collect(Collectors.toList());
    }

    @Override
    public Vector<Serializable> predictProba(@NonNull Vector<Serializable> features) {
        // Features without a stored weight row add nothing to the product; the softmax then
        // normalises the per-class scores in place.
        Vector<Serializable> result = weights.multiply(features);
        MathFuncs.elementWiseSoftmax(result, MAX_ABS_VALUE);
        return result;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setLambda(double lambda) {
        this.lambda = lambda;
    }

    public void setTrainingTimes(int trainingTimes) {
        this.trainingTimes = trainingTimes;
    }

    public void setTrainingTimesLimit(int trainingTimesLimit) {
        this.trainingTimesLimit = trainingTimesLimit;
    }

    public void setWeights(Matrix<Serializable, Serializable> weights) {
        this.weights = weights;
    }

    @Override
    public void train(@NonNull Vector<Serializable> features, @NonNull Vector<Serializable> groundTruth, int topK) {
        // Once the cap is reached the rate stays fixed, e.g. the default limit 1000000 with alpha
        // 0.001 gives 0.000001.
        trainingTimes = Math.min(trainingTimes + 1, trainingTimesLimit);
        final double learningRate = getLearningRate();
        // Uses the label set stored by updateLabels when present, otherwise the classes already
        // present as columns.
        Set<Serializable> targets = weights.getColUniversalIndices().orElse(weights.getColIndices());
        Vector<Serializable> predictResult = predictProba(features);
        for (Serializable fix : getTrainingIndices(predictResult, groundTruth, topK)) {
            // A class that appears in the ground truth but was never registered is not trained.
            if (!targets.contains(fix)) {
                // only known targets are trained
                continue;
            }
            final double y_fix = groundTruth.getValue(fix);
            final double p_fix = predictResult.getValue(fix);
            // Prediction error for this class: p 0.3 and y 1 give -0.7, so the weights of active
            // features rise.
            final double q_fix = p_fix - y_fix;
            for (Vector.Entry<Serializable> e : features) {
                Serializable index = e.getIndex();
                final double w_fix_index = weights.getValue(index, fix);
                // Gradient step then soft threshold: w 0.05, rate 0.01, q -0.7, x 1 give 0.057,
                // minus lambda times rate (0.001) gives 0.056; any magnitude under the threshold
                // becomes 0.
                double result = w_fix_index - learningRate * q_fix * e.getValue();
                double sign = MathFuncs.sign(result);
                double factor = sign * Math.max(0, Math.abs(result) - lambda * learningRate);
                weights.setValue(index, fix, factor);
            }
        }
    }

    @Override
    public void updateLabels(Set<Serializable> labels) {
        // A null label set is ignored and leaves the current targets unchanged.
        if (labels == null) {
            return;
        }
        // Only labels not yet known get a bias weight, so existing classes keep their trained
        // weights.
        Set<Serializable> targets = weights.getColUniversalIndices().orElse(weights.getColIndices());
        labels.stream()
                .filter(k -> !targets.contains(k))
                .forEach(this::initBiasWeight);
        // The stored set is replaced, so a label left out of this call drops out of the targets
        // and stops being trained, though its weights stay.
        weights.setColUniversalIndices(Optional.of(labels));
    }

    @Override
    public void instantiate(@NonNull JsonObject args) {
        try {
            JsonUtils.getJsonElement(args, LAMBDA_PARAM).ifPresent(this::parseLambda);
            JsonUtils.getJsonElement(args, ALPHA_PARAM).ifPresent(this::parseAlpha);
            JsonUtils.getJsonElement(args, TRAINING_TIMES_LIMIT)
                    .ifPresent(this::parseTrainingTimesLimit);
            // Replaces any existing matrix with an empty one, discarding learned weights;
            // trainingTimes is not reset here.
            weights = new SparseMatrix<>();
        } catch (ClassCastException | IllegalStateException e) {
            throw new IntelligenceRuntimeException("instantiate algorithm failed.");
        }
    }

    // No-op: JSON updates have no effect on this algorithm.
    @Override
    public void update(@NonNull JsonObject args) {
    }

    // Per-row summary used to rank features for compaction.
    public static class FeatureInfo {
        private Serializable id;
        private int size;
        private double score;

        FeatureInfo(Serializable id, int size, double score) {
            this.id = id;
            this.size = size;
            this.score = score;
        }

        public static FeatureInfoBuilder builder() {
            return new FeatureInfoBuilder();
        }

        public Serializable getId() {
            return this.id;
        }

        public double getScore() {
            return this.score;
        }

        public int getSize() {
            return this.size;
        }

        /**
         * Fields not set before build keep their defaults: null id, zero size and zero score.
         */
        public static class FeatureInfoBuilder {
            private Serializable id;
            private double score;
            private int size;

            FeatureInfoBuilder() {
            }

            public FeatureInfo build() {
                return new FeatureInfo(this.id, this.size, this.score);
            }

            public FeatureInfoBuilder id(Serializable id) {
                this.id = id;
                return this;
            }

            public FeatureInfoBuilder score(double score) {
                this.score = score;
                return this;
            }

            public FeatureInfoBuilder size(int size) {
                this.size = size;
                return this;
            }

            @Override
            public String toString() {
                return "FtrlAlgorithm.FeatureInfo.FeatureInfoBuilder(id=" + this.id + ", size=" + this.size
                        + ", score=" + this.score + ")";
            }
        }
    }
}
