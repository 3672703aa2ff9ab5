/*
 * Keeps cumulative counts of labels, of each position's values, and of label and value pairs. It
 * scores a sample per label as prior times likelihood divided by evidence, with additive smoothing
 * set by lambda. Counts sit under string keys built from the label, the position and
 * String.valueOf of the value, so train and predict2 must build keys the same way. Each train call
 * adds to existing counts until clear, and it refreshes the per-position count of distinct values.
 */
package com.huawei.forecast.ml;

import android.support.annotation.NonNull;

import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A naive Bayes classifier.
 */
public class NaiveBayes implements Classifier {
    private static final String LOG_TAG = NaiveBayes.class.getSimpleName();
    private static final String FEATURE_PREFIX = "feature";
    private static final String SEPARATOR = ":";
    private static final String LAMBDA_KEY = "lambda";

    private static class Model implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final double DEFAULT_LAMBDA = 0;

        /**
         * Rows seen over all train calls; the denominator for both the prior and the evidence.
         */
        private long totalTrainDataNum = 0L;
        // {(label, count)...}
        private Map<String, Long> labelCounts = new HashMap<>();
        // {(featureX:value, count)...}, first is feature name, second is value
        private Map<String, Long> featureCounts = new HashMap<>();
        // {(label:featureX:value, count)...), second is value
        private Map<String, Long> labelFeatureCounts = new HashMap<>();
        // {featureX:size, ...}
        private List<Integer> featureValueSizes = new ArrayList<>();
        /**
         * With the default 0 there is no smoothing, so a value never seen in training zeroes the
         * evidence.
         */
        private double lambda = DEFAULT_LAMBDA;
    }

    private static final double ONE = 1.0;
    private Model model = new Model();

    /**
     * True when a lambda entry equals the current value; unknown keys are ignored, and non-numeric
     * text gives false.
     */
    @Override
    public boolean isConfigValid(@NonNull Map<String, Object> config) {
        try {
            Double param;
            boolean isMatch = true;
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                param = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case LAMBDA_KEY:
                        if (Double.compare(param, model.lambda) != 0) {
                            isMatch = false;
                        }
                        break;

                    default:
                        Logger.warn(LOG_TAG, "unknown param name:" + entry.getKey());
                        break;
                }
            }
            return isMatch;
        } catch (NumberFormatException e) {
            Logger.error(LOG_TAG, "NumberFormatException in isParamsEqual");
        }

        return false;
    }

    @Override
    public boolean isConfigApplied(Map<String, Object> config) {
        return config != null && config.containsKey(LAMBDA_KEY);
    }

    @Override
    public void train(double[][] data, int[] label) {
        if (data == null || label == null) {
            Logger.warn(LOG_TAG, "invalid training data(Null)");
            return;
        }

        if (data.length == 0 || label.length == 0 || data.length != label.length) {
            Logger.warn(LOG_TAG, "invalid training data(0 Length)");
            return;
        }

        int dataSize = data.length;
        if (dataSize == 0) {
            return;
        }

        // Only the first data[0].length columns are counted, so every row must be at least that
        // long.
        int featureSize = data[0].length;

        model.totalTrainDataNum += dataSize;

        // Labels are stored as decimal text, e.g. 3 becomes "3", and predict2 parses them back.
        for (int singleLabel : label) {
            long curCount = 0;
            if (model.labelCounts.containsKey(String.valueOf(singleLabel))) {
                curCount = model.labelCounts.get(String.valueOf(singleLabel));
            }
            model.labelCounts.put(String.valueOf(singleLabel), curCount + 1);
        }

        for (int t = 0; t < featureSize; t++) {
            for (int index = 0; index < dataSize; index++) {
                // Example keys: position 2, value 1.5 and label 3 give "feature2:1.5" and
                // "3:feature2:1.5". String.valueOf writes 1 as "1.0", and 0.0 and -0.0 produce
                // different keys.
                double value = data[index][t];

                // build number of feature
                String key = FEATURE_PREFIX + String.valueOf(t) + SEPARATOR
                        + String.valueOf(value);
                long featureCount = 0;
                if (model.featureCounts.containsKey(key)) {
                    featureCount = model.featureCounts.get(key);
                }
                model.featureCounts.put(key, featureCount + 1);

                // build number of label feature
                key = String.valueOf(label[index]) + SEPARATOR
                        + FEATURE_PREFIX + String.valueOf(t) + SEPARATOR
                        + String.valueOf(value);
                long count = 0;
                if (model.labelFeatureCounts.containsKey(key)) {
                    count = model.labelFeatureCounts.get(key);
                }
                model.labelFeatureCounts.put(key, count + 1);
            }

            // Stores the cumulative number of distinct values of feature t across all train calls.
            int valueSize = countFeatureValues(t);
            // add(t, ...) appends only when t equals the list size, which holds because t rises
            // from 0 and earlier positions were set first.
            if (t < model.featureValueSizes.size()) {
                model.featureValueSizes.set(t, valueSize);
            } else {
                model.featureValueSizes.add(t, valueSize);
            }
        }
    }

    /**
     * The prefix ends with the separator, so feature 1 never matches keys of feature 10. Every
     * stored key is scanned.
     */
    private int countFeatureValues(int feature) {
        String prefix = FEATURE_PREFIX + String.valueOf(feature) + SEPARATOR;
        int size = 0;
        for (String key : model.featureCounts.keySet()) {
            if (key.startsWith(prefix)) {
                size++;
            }
        }
        return size;
    }

    @Override
    public void clear() {
        // Also resets lambda to its default.
        model = new Model();
    }

    @Override
    public void save(String fileName) {
        FileUtil.writeObject(model, fileName);
    }

    /**
     * Sets lambda from the map; a non-numeric value is logged and leaves lambda unchanged.
     */
    @Override
    public void configure(@NonNull Map<String, Object> conf) {
        try {
            Double param;
            for (Map.Entry<String, Object> entry : conf.entrySet()) {
                param = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case LAMBDA_KEY:
                        model.lambda = param;
                        break;

                    default:
                        Logger.warn(LOG_TAG, "unknown param name:" + entry.getKey());
                        break;
                }
            }
        } catch (NumberFormatException e) {
            Logger.error(LOG_TAG, "NumberFormatException in setParams");
        }
    }

    @Override
    public void load(String fileName) {
        // A null result keeps the current counts.
        Model copy = FileUtil.readObject(fileName, Model.class);
        if (copy != null) {
            model = copy;
        }
    }

    /**
     * Per label: the prior is (count + λ) / (total + λ·labels), times (pair count + λ) / (label
     * count + λ·distinct values) for each position, divided by the product of (value count + λ) /
     * (total + λ·distinct values). Example with λ 0: 10 rows, 4 labelled A, and a value seen 5
     * times, 2 of them with A, give 0.4 × 2/4 = 0.2, then ÷ 5/10 = 0.4. Scores are not normalized
     * across labels.
     */
    @Override
    public Map<Integer, Double> predict2(double[] data) {
        if (data == null || data.length == 0) {
            Logger.warn(LOG_TAG, "invalid training data");
            return new HashMap<>();
        }

        Map<Integer, Double> resultList = new HashMap<>();

        if (null == model) {
            return resultList;
        }

        double expectedProb = 0.0;
        String key;
        for (Map.Entry<String, Long> entry : model.labelCounts.entrySet()) {
            int label = Integer.parseInt(entry.getKey());
            // expected prob
            expectedProb = ONE * (entry.getValue() + model.lambda)
                    / (model.totalTrainDataNum + model.lambda * model.labelCounts.size());
            double smoothing = 1.0;
            for (int i = 0; i < data.length; i++) {
                double value = data[i];
                key = FEATURE_PREFIX + String.valueOf(i) + SEPARATOR + String.valueOf(value);
                long count = 0;
                if (model.featureCounts.containsKey(key)) {
                    count = model.featureCounts.get(key);
                }
                // featureValueSizes.get(i) needs position i to have been trained, so a sample
                // cannot be longer than the trained rows.
                smoothing *= ONE * (count + model.lambda)
                        / (model.totalTrainDataNum + model.lambda * model.featureValueSizes.get(i));

                // conditional probability
                key = String.valueOf(label) + SEPARATOR + FEATURE_PREFIX + String.valueOf(i)
                        + SEPARATOR + String.valueOf(value);
                count = 0;
                if (model.labelFeatureCounts.containsKey(key)) {
                    count = model.labelFeatureCounts.get(key);
                }
                expectedProb *= ONE * (count + model.lambda)
                        / (entry.getValue() + model.lambda * model.featureValueSizes.get(i));
            }

            // The evidence does not depend on the label, so if it is 0 it is 0 on the first pass
            // and the result is empty.
            if (Double.compare(smoothing, 0.0) == 0) {
                Logger.warn(LOG_TAG, "without smoothing, the number of sample is not enough");
                break;
            }

            resultList.put(label, expectedProb / smoothing);
        }

        return resultList;
    }
}
