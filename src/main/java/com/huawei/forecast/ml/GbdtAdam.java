/*
 * A multi-class classifier that boosts regression trees and combines their per-label outputs
 * through Adam-style first and second moment averages instead of a plain sum. train maps targets
 * to label indexes through Database and starts from negated one-hot scores. In each of numTree
 * rounds it fits a tree to the current scores, folds the tree's predictions into running moments
 * and takes a bias-corrected step. It then keeps the largest TOP_K_SIZE values, applies softmax
 * and uses the loss gradient as the next round's targets. predict2 replays the same moment updates
 * over the stored trees and returns softmax scores keyed by original label; train or load must run
 * before predict2 or clear.
 */
package com.huawei.forecast.ml;

import android.support.annotation.NonNull;

import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;
import com.huawei.forecast.common.core.ForestModel;
import com.huawei.forecast.common.core.Labels;
import com.huawei.forecast.common.core.MathUtil;
import com.huawei.forecast.common.core.Sampling;
import com.huawei.forecast.common.core.TreeModel;
import com.huawei.forecast.common.criterion.VarCriterion;
import com.huawei.forecast.common.io.Database;
import com.huawei.forecast.common.loss.Logistic;
import com.huawei.forecast.common.loss.LossFunction;
import com.huawei.forecast.common.regressor.TreeRegressor;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GbdtAdam implements Classifier {
    private static final int DEFAULT_MAX_HEIGHT = 8;
    private static final int DEFAULT_NUM_TREE = 300;
    private static final int DEFAULT_NUM_BIN = 255;
    private static final int DEFAULT_MIN_LEAF = 1;

    private MathUtil mathUtil = new MathUtil();
    private int maxHeight = DEFAULT_MAX_HEIGHT;
    private int numTree = DEFAULT_NUM_TREE;
    private int numBin = DEFAULT_NUM_BIN;
    private int minLeaf = DEFAULT_MIN_LEAF;
    private static final double DEFAULT_FEATURE_SAMPLING_RATE = 0.5;
    private double featureSamplingRate = DEFAULT_FEATURE_SAMPLING_RATE;
    private ForestModel model = null;
    /**
     * Holds the number of distinct labels once train or load has run, and sizes the per-label
     * arrays in train and predict2.
     */
    private int featureCount = 10;

    private boolean useTopK = true;
    /**
     * These are per-sample, per-label running averages; train and predict2 each replace them with
     * freshly zeroed arrays, so no values carry from one call into the next.
     */
    private float[][] firstMoment; //一阶动量
    private float[][] secondMoment; //二阶动量

    private static final int DEFAULT_FEATURE_COUNT = 10;
    private static final int TOP_K_SIZE = 5;
    private static final int PREDICT_DENOMINATOR_OFFSET = 10;

    private static final String LOG_TAG = "GbdtAdam";

    private TreeRegressor treeRegressor = new TreeRegressor();

    private static final double DEFAULT_LEARNING_RATE = 0.1;
    private double learningRate = DEFAULT_LEARNING_RATE;

    private LossFunction lossFunction = new Logistic();

    private static final double EPSILON = 1e-8;
    private static final float DEFAULT_BETA1 = 0.9f;
    private static final float DEFAULT_BETA2 = 0.99f;
    private float beta1 = DEFAULT_BETA1;
    private float beta2 = DEFAULT_BETA2;


    private void resample(Sampling... samplings) {
        for(Sampling sampling : samplings) {
            sampling.clear();
        }
    }

    /**
     * Rejects null inputs, empty inputs or inputs of mismatched length; train later takes
     * features[0].length as the column count.
     */
    private boolean isValidTrainingData(double[][] features, int[] targets) {
        if (features == null || targets == null) {
            Logger.warn(LOG_TAG, "invalid training data(Null)");
            return false;
        }

        if (features.length == 0 || targets.length == 0 || features.length != targets.length) {
            Logger.warn(LOG_TAG, "invalid training data(0 Length)");
            return false;
        }
        return true;
    }

    /**
     * 借助topKs缓冲挑选输入中较大的值，其余位置置0
     */
    private double[] pickTopK(float[] in, float[] topKs) {

        if(in == null || topKs == null) {
            return new double[0];
        }

        double[] result = new double[in.length];
        int[] topIdx = new int[topKs.length];
        double min = in[0];
        int pos = 0;
        // With useTopK false the input is copied through unchanged.
        if(!useTopK) {
            for(int i = 0; i < in.length; i++) {
                result[i] = in[i];
            }
            return result;
        }
        for(int i = 0; i < in.length; i++) {
            result[i] = 0 ;
        }

        // The first topKs.length values fill the buffer, and each later value replaces the current
        // minimum. With K=5 and input 3,1,4,1,5,9,2, the 9 evicts index 1 and the 2 evicts index
        // 3, giving 3,0,4,0,5,9,2.
        for(int i = 0; i < in.length; i++){
            if(i < topKs.length) {
                topKs[i] = in[i];// init vals
                topIdx[i] = i;
                result[i] = in[i];
                if(topKs[i] < min) {
                    min = topKs[i];
                    pos = i;
                }
                continue;
            }
            // Values equal to the current minimum also replace it, so among ties the later index
            // is kept.
            if(in[i] < min) {
                continue;
            }
            topKs[pos] = (float)in[i];
            result[i] = in[i];
            // The evicted index is zeroed in result, and its slot now records i.
            result[topIdx[pos]] = 0;
            topIdx[pos] = i;
            min = in[i];
            // Rescans the buffer for the new smallest kept value and its slot.
            for(int k = 0; k < topKs.length; k++){
                if(topKs[k] < min) {
                    min = topKs[k];
                    pos = k;
                }
            }

        }

        return result;
    }


    private double[] createOnes(int count) {
        double[] ones = new double[count];
        for (int i = 0; i < count; i++) {
            ones[i] = 1.0;
        }
        return ones;
    }


    @Override
    public void train(double[][] features, int[] targets) {

        if (!isValidTrainingData(features, targets)) {
            return;
        }

        model = new ForestModel();
        Database database = new Database();
        database.buildIndexMap(targets);
        double[][] oneHotLabels = database.toOneHot(targets);
        float[][] grads = new float[oneHotLabels.length][oneHotLabels[0].length];
        featureCount = database.getMapping().size();
        VarCriterion criterion = new VarCriterion(numBin);

        List<TreeModel> ltm = new ArrayList<>();

        // By default each tree is offered half the columns, rounded up: 22 columns give 11, and 21
        // columns give ceil(10.5), which is 11.
        int fs_sample_size = (int) Math.ceil(features[0].length * featureSamplingRate);
        SecureRandom secureRandom = new SecureRandom();
        // bagging draws over all rows and sampling draws over columns; both share one SecureRandom
        // and are reused by every tree.
        Sampling bagging = new Sampling(features.length, features.length, secureRandom);
        Sampling sampling = new Sampling(fs_sample_size, features[0].length, secureRandom);

        float[] tmpForSmallVals = new float[TOP_K_SIZE];
        double[] allOne = createOnes(featureCount);

        double[][] scores = new double[oneHotLabels.length][oneHotLabels[0].length];
        for (int oneHotIndex = 0; oneHotIndex < oneHotLabels.length; oneHotIndex++) {
            for (int oneHotKey = 0; oneHotKey < oneHotLabels[oneHotIndex].length; oneHotKey++) {
                // Starting scores are the negated one-hot rows, so with three labels and the
                // sample's label at index 1, the first tree fits 0, -1, 0.
                scores[oneHotIndex][oneHotKey] = -(float) oneHotLabels[oneHotIndex][oneHotKey];
            }
        }



        firstMoment = new float[features.length][featureCount];
        secondMoment = new float[features.length][featureCount];

        for (int numIndex = 0; numIndex < numTree; numIndex++) {
            TreeRegressor treeRegression = new TreeRegressor(maxHeight, minLeaf, numBin, criterion);
            Labels label = new Labels(scores);
            TreeModel tree = treeRegression.train(features, label, fs_sample_size, featureCount
                    , bagging, sampling);

            ltm.add(tree);

            for (int subIndex = 0; subIndex < features.length; subIndex++) {
                float[] res = treeRegression.predict(features[subIndex], tree);
                for (int resIndex = 0; resIndex < oneHotLabels[0].length; resIndex++) {
                    firstMoment[subIndex][resIndex] = beta1 * firstMoment[subIndex][resIndex] + (1 - beta1) * res[resIndex];
                    secondMoment[subIndex][resIndex] = beta2 * secondMoment[subIndex][resIndex]
                            + res[resIndex] * res[resIndex] * (1 - beta2);
                }

                for (int lIndex = 0; lIndex < oneHotLabels[0].length; lIndex++) {
                    // Bias correction divides by 1-beta^t. On the first round a tree output of 0.5
                    // gives moments 0.05 and 0.0025, corrected to 0.5 and 0.25, so the step is
                    // 0.1*0.5/(0.5+1e-8), about 0.1. grads accumulates these steps across rounds.
                    grads[subIndex][lIndex] = (float) (grads[subIndex][lIndex] - (float) learningRate * (firstMoment[subIndex][lIndex]
                            / (1 - Math.pow(beta1, (double) numIndex + 1))) / (Math.sqrt(secondMoment[subIndex][lIndex]
                            / (1 - Math.pow(beta2, (double) numIndex + 1))) + EPSILON));
                }

                // Only the five largest accumulated values per sample stay non-zero before
                // softmax; the shared buffer is overwritten on each call.
                scores[subIndex] = pickTopK(grads[subIndex], tmpForSmallVals);

                mathUtil.softmax(scores[subIndex], scores[subIndex]);

                // The loss gradient against the one-hot row, computed with a vector of ones as the
                // third argument, becomes the regression target for the next tree through new
                // Labels(scores).
                scores[subIndex] = lossFunction.computeGradient(oneHotLabels[subIndex], scores[subIndex], allOne);
            }

        }

        // The model stores the label index map alongside the trees so that predict2 can map score
        // indexes back to labels.
        resample(bagging, sampling);
        model.setModel(ltm, database.getIndexMap(), numBin);
    }

    @Override
    public void clear() {
        // After this, lossFunction is null, so this instance cannot train again; model must
        // already exist, because train or load has to have run.
        firstMoment = null;
        secondMoment = null;
        lossFunction = null;
        model.clear();
    }

    @Override
    public void save(String path) {
        FileUtil.writeObject(model, path);
    }

    @Override
    public void configure(@NonNull Map<String, Object> params) {
        // Each key must be present with the matching boxed type. A missing key fails on unboxing
        // with NullPointerException and a wrong type fails with ClassCastException, and fields
        // assigned before the failure keep their new values. The learning rate and betas are not
        // set here.
        featureSamplingRate = (Double) params.get("FeatureSamplingRate");
        maxHeight = (Integer) params.get("MaxHeight");
        minLeaf = (Integer) params.get("MinLeaf");
        numTree = (Integer) params.get("NumTree");
        numBin = (Integer) params.get("NumBin");
    }

    @Override
    public boolean isConfigValid(Map<String, Object> params) {
        return false;
    }

    @Override
    public boolean isConfigApplied(Map<String, Object> params) {
        return false;
    }

    @Override
    public void load(String path) {
        // A failed read that returns null leaves the current model and featureCount unchanged.
        ForestModel tmp = FileUtil.readObject(path, ForestModel.class);
        if (tmp != null) {
            model = tmp;
            // featureCount is re-derived from the loaded label set so that predict2's arrays match
            // this model.
            featureCount = tmp.getLabelSet().size();
        }
    }


    @Override
    public Map<Integer, Double> predict2(double[] features) {
        
        // Null or empty input returns an empty map instead of throwing.
        if (features == null || features.length == 0) {
            Logger.warn(LOG_TAG, "invalid training data");
            return new HashMap<>();
        }

        float[] scores = new float[featureCount];
        for (int i = 0; i < featureCount; i++) {
            scores[i] = 0;
        }

        // These reset the shared moment fields to a single row, discarding any values left by
        // train.
        firstMoment = new float[1][featureCount];
        secondMoment = new float[1][featureCount];
        // The loop runs numTree times, taken from the field rather than from the model, so the
        // stored forest must hold at least that many trees or get(index) fails; a smaller numTree
        // uses only the first trees.
        for (int index = 0; index < numTree; index++) {
            TreeModel tree = model.getTrees().get(index);
            float[] res = treeRegressor.predict(features, tree);

            for (int resIndex = 0; resIndex < featureCount; resIndex++) {
                firstMoment[0][resIndex] = beta1 * firstMoment[0][resIndex] + (1 - beta1) * res[resIndex];
                secondMoment[0][resIndex] = beta2 * secondMoment[0][resIndex]
                        + res[resIndex] * res[resIndex] * (1 - beta2);
            }

            for (int lIndex = 0; lIndex < featureCount; lIndex++) {
                // The denominator adds PREDICT_DENOMINATOR_OFFSET rather than EPSILON, so the
                // steps are far smaller than in train: with corrected moments 0.5 and 0.25 the
                // step is 0.1*0.5/(0.5+10), about 0.0048.
                scores[lIndex] = (float) (scores[lIndex] - (float) learningRate * (firstMoment[0][lIndex]
                        / (1 - Math.pow(beta1, (double) index + 1))) / (Math.sqrt(secondMoment[0][lIndex]
                        / (1 - Math.pow(beta2, (double) index + 1))) + PREDICT_DENOMINATOR_OFFSET));
            }

        }
        mathUtil.softmaxFloat(scores, scores);

        Map<Integer, Double> res2 = new HashMap<>();
        res2.clear();
        // Each original label is looked up to its score index in the label set, so the map holds
        // one entry per label.
        for (Integer key : model.getLabelSet().keySet()) {
            res2.put(key, (double) scores[model.getLabelSet().get(key)]);
        }
        return res2;
    }

}
