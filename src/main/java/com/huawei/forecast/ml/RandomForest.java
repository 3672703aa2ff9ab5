/*
 * Trains numTree trees with TreeRegressor on labels remapped to dense indices. Instance and
 * feature sample sizes come from the sampling rates, and the trees are stored with the label index
 * map in a ForestModel. predict2 lets each tree vote for its top-scoring indices and returns, per
 * original label, the share of trees voting for it. Hyperparameters are plain fields set by
 * configure; only forestModel is saved and loaded.
 */
package com.huawei.forecast.ml;

import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;
import com.huawei.forecast.common.core.ForestModel;
import com.huawei.forecast.common.core.Labels;
import com.huawei.forecast.common.core.Sampling;
import com.huawei.forecast.common.core.TreeModel;
import com.huawei.forecast.common.criterion.GiniCriterion;
import com.huawei.forecast.common.io.Database;
import com.huawei.forecast.common.regressor.TreeRegressor;
import com.huawei.forecast.util.PredictUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A random forest classifier.
 */
public class RandomForest implements Classifier {
    /**
     * The Log tag.
     */
    private final static String LOG_TAG = RandomForest.class.getSimpleName();
    private final static int DEFAULT_MAX_HEIGHT = 10;
    private final static int DEFAULT_NUM_TREE = 100;
    private final static int DEFAULT_NUM_BIN = 255;
    private final static int DEFAULT_MIN_LEAF = 1;
    private final static int DEFAULT_LABEL_COUNT = 10;
    private final static double DEFAULT_INSTANCE_SAMPLING_RATE = 0.8d;
    private final static double DEFAULT_FEATURE_SAMPLING_RATE = 0.4d;

    private int maxHeight = DEFAULT_MAX_HEIGHT;
    private int numTree = DEFAULT_NUM_TREE;
    private int numBin = DEFAULT_NUM_BIN;
    private int minLeaf = DEFAULT_MIN_LEAF;
    private double instanceSamplingRate = DEFAULT_INSTANCE_SAMPLING_RATE;
    private double featureSamplingRate = DEFAULT_FEATURE_SAMPLING_RATE;
    private ForestModel forestModel = null;
    /**
     * Overwritten in train by the number of distinct labels before it is used.
     */
    private int labelCount = DEFAULT_LABEL_COUNT;
    /**
     * No method here changes it, so predict2 always turns scores into hard votes.
     */
    private boolean voteMode = true;

    /**
     * Used only for prediction; train builds a new TreeRegressor for each tree.
     */
    private TreeRegressor treeRegressor = new TreeRegressor();

    /**
     * Instantiates a new Random forest.
     */
    public RandomForest() {

    }

    @Override
    public void train(double[][] f, int[] l) {
        // The reset happens before validation, so invalid input leaves an empty model instead of
        // the previous one.
        forestModel = new ForestModel();

        if (f == null || l == null) {
            Logger.warn(LOG_TAG, "invalid training data(Null)");
            return;
        }

        if (f.length == 0 || l.length == 0 || f.length != l.length) {
            Logger.warn(LOG_TAG, "invalid training data(0 Length)");
            return;
        }

        Database ds = new Database();
        // Trees learn dense label indices; the index map is stored so predict2 can map results
        // back to the original labels.
        ds.buildIndexMap(l);
        final int[] lmap = ds.mapIndices(l);
        labelCount = ds.getMapping().size();
        final GiniCriterion criterion = new GiniCriterion(numBin);
        List<TreeModel> trees = new ArrayList<TreeModel>();
        SecureRandom random = new SecureRandom();
        // Example: 10 rows at 0.8 give 8, and 7 features at 0.4 give ceil(2.8) = 3. f[0].length is
        // taken as every row's feature count.
        int instanceSampleSize = (int) Math.ceil(f.length * instanceSamplingRate);
        int featureSampleSize = (int) Math.ceil(f[0].length * featureSamplingRate);
        // Both Sampling objects and the single SecureRandom are shared by all trees.
        Sampling insSplit =
            new Sampling(instanceSampleSize, f.length, random);
        Sampling fetSplit =
            new Sampling(featureSampleSize, f[0].length, random);
        for (int i = 0; i < numTree; i++) {
            TreeModel treeModel = new TreeRegressor(maxHeight, minLeaf,
                numBin, criterion)
                .train(f, new Labels(lmap),
                    featureSampleSize, labelCount,
                    insSplit, fetSplit);
            trees.add(treeModel);
        }

        forestModel = new ForestModel(trees, ds.getIndexMap(), numBin);
    }

    @Override
    public void clear() {
        forestModel = null;
    }

    @Override
    public void save(String fileName) {
        FileUtil.writeObject(forestModel, fileName);
    }

    /**
     * Always false, whatever conf holds.
     */
    @Override
    public boolean isConfigValid(Map<String, Object> conf) {
        return false;
    }

    @Override
    public boolean isConfigApplied(Map<String, Object> conf) {
        return false;
    }

    @Override
    public void configure(Map<String, Object> conf) {
        // Only values of the exact boxed type are taken, so an Integer under FeatureSamplingRate
        // or a Double under NumTree is ignored. Unknown keys are ignored too. New values apply
        // from the next train.
        if (conf.get("FeatureSamplingRate") instanceof Double) {
            featureSamplingRate = (Double) conf.get("FeatureSamplingRate");
        }
        if (conf.get("InstanceSamplingRate") instanceof Double) {
            instanceSamplingRate = (Double) conf.get("InstanceSamplingRate");
        }
        if (conf.get("MaxHeight") instanceof Integer) {
            maxHeight = (Integer) conf.get("MaxHeight");
        }
        if (conf.get("MinLeaf") instanceof Integer) {
            minLeaf = (Integer) conf.get("MinLeaf");
        }
        if (conf.get("NumTree") instanceof Integer) {
            numTree = (Integer) conf.get("NumTree");
        }
        if (conf.get("NumBin") instanceof Integer) {
            numBin = (Integer) conf.get("NumBin");
        }
    }

    @Override
    public void load(String fileName) {
        ForestModel copy = FileUtil.readObject(fileName, ForestModel.class);
        if (copy != null) {
            forestModel = copy;
        }
    }

    @Override
    public Map<Integer, Double> predict2(double[] x) {
        // Before any train or successful load there is no model, and the result is empty.
        if (x == null || x.length == 0 || forestModel == null) {
            Logger.warn(LOG_TAG, "invalid training data");
            return new HashMap<Integer, Double>();
        }

        final int labelSize = forestModel.getLabelSet().size();
        final float[] res = new float[labelSize];
        Map<Integer, Double> doubleMap = new HashMap<Integer, Double>();
        for (int c = 0; c < labelSize; c++) {
            res[c] = 0f;
        }

        final int treeCount = forestModel.getTrees().size();
        for (int i = 0; i < treeCount; i++) {
            final float[] score = treeRegressor.predict(x, forestModel
                .getTrees().get(i));
            // Each index that PredictUtils.getMaxKeys returns gets 1 and all others 0. doubleMap
            // is reused across trees and overwritten index by index.
            if (voteMode) {
                int length = 0;
                for (float f : score) {
                    doubleMap.put(length, (double) f);
                    length++;
                }
                List<Integer> maxScore = PredictUtils.getMaxKeys(doubleMap);
                for (int m = 0; m < score.length; m++) {
                    score[m] = 0;
                }

                for (Integer k : maxScore) {
                    score[k] = 1;
                }
            }
            for (int j = 0; j < labelSize; j++) {
                // Averages over the model's tree count so each result lies between 0 and 1.
                res[j] += (score[j] / treeCount);
            }
        }

        // Maps each original label to its vote share: with 100 trees, 60 votes for a label's index
        // give 0.6.
        doubleMap.clear();
        for (Integer s : forestModel.getLabelSet().keySet()) {
            doubleMap.put(s, (double) res[forestModel.getLabelSet().get(s)]);
        }


        return doubleMap;
    }
}
