/*
 * Trains and applies a linear multi-class scorer with a hinge-loss, L2-regularized objective
 * minimized by plain gradient descent. train collects labels and expands each sample into one
 * positive row for its own label and one negative row for each other label, with the label's index
 * appended as an extra feature. It then alternates computeObjective and applyGradientStep on the
 * shared Model until the objective drops below threshold or maxIters runs out. predict2 scores a
 * sample once per known label, appending the same index, and passes each score through sigmoid.
 * Hyperparameters live in Model next to the weights, so configure, clear, save and load all act on
 * that one serializable object.
 */
package com.huawei.forecast.ml;

import android.support.annotation.NonNull;

import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Svm implements Classifier {
    private static final String LOG_TAG = Svm.class.getSimpleName();
    private static final String ALPHA_KEY = "alpha";
    private static final String LR_KEY = "lr";
    private static final String THRESHOLD_KEY = "threshold";
    private static final String MAX_ITERS_KEY = "maxIters";

    /**
     * Holds all learned and configured state; clear and load replace it as a whole.
     */
    private Model model = new Model();

    // ----------------------------------------------内部类-----------------------------------------------

    private static class Model implements Serializable {
        private static final double DEFAULT_ALPHA = 1e-4;
        private static final double DEFAULT_LR = 0.001;
        private static final double DEFAULT_THRESHOLD = 0.001;
        private static final int DEFAULT_MAX_ITERS = 4000;


        private static final long serialVersionUID = 1L;
        private double[] weights;
        private double alpha = DEFAULT_ALPHA;
        private double lr = DEFAULT_LR;
        private double threshold = DEFAULT_THRESHOLD;
        /**
         * maxIters is a double and train compares the loop counter to it directly, so a fractional
         * value such as 10.5 allows 11 iterations.
         */
        private double maxIters = DEFAULT_MAX_ITERS;

        /**
         * Labels in first-seen order across all train calls; a label's position is the number
         * appended as the last feature, so reordering or removing entries would change what the
         * weights mean.
         */
        private List<Integer> labels = new ArrayList<>();
    }

    // ----------------------------------------------核心方法-----------------------------------------------

    private double computeObjective(double[][] x, double[] y, double[] gradient) {
        // Sums the hinge loss max(0, 1 - y*score) over rows, adds 0.5*alpha*||w||^2, and
        // overwrites gradient with alpha*w minus y*x summed over rows still inside the margin; x
        // must be non-empty with rows as long as weights.
        int n = x.length;
        int m = x[0].length;
        double[] y_ = new double[n];
        double iterError = 0;
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < m; ++j) {
                y_[i] += x[i][j] * model.weights[j];
            }
            // A row exactly on the margin (y*score == 1) adds no loss here and no gradient below.
            if ((1 - y[i] * y_[i]) > 0) {
                iterError += (1 - y[i] * y_[i]);
            }
        }

        // Example: w=[0.5], alpha=0.1, one row x=[1], y=1 gives score 0.5, loss 0.5 + 0.0125 =
        // 0.5125 and gradient 0.05 - 1 = -0.95, so the step raises the weight.
        for (int i = 0; i < m; ++i) {
            iterError += 0.5 * model.alpha * model.weights[i] * model.weights[i];
            // Regularization term is the derivative of 0.5*alpha*w^2, so its sign follows the
            // weight's sign.
            gradient[i] = model.alpha * model.weights[i];
            for (int j = 0; j < n; ++j) {
                if ((1 - y[j] * y_[j]) > 0) {
                    gradient[i] -= y[j] * x[j][i];
                }
            }
        }

        return iterError;
    }

    private double sigmoid(double in) {
        // Maps any score into 0..1; a very negative input makes exp overflow to infinity and the
        // result 0.
        return 1 / (Math.exp(-in) + 1);
    }

    private void applyGradientStep(double[] gradient) {
        // Step w -= lr*g; gradient must be as long as weights.
        for (int i = 0; i < gradient.length; ++i) {
            model.weights[i] = model.weights[i] - model.lr * gradient[i];
        }
    }

    @Override
    public boolean isConfigValid(@NonNull Map<String, Object> params) {
        // Returns true only if each recognised key's value, parsed from its string form, equals
        // the current setting by Double.compare; unknown keys are logged and ignored, an empty map
        // yields true, and an unparsable value, including null whose string form is "null", yields
        // false.
        try {
            boolean isConfigValid = true;
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                double newValue = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case ALPHA_KEY:
                        isConfigValid = isConfigValid && (Double.compare(newValue, model.alpha) == 0);
                        break;
                    case LR_KEY:
                        isConfigValid = isConfigValid && (Double.compare(newValue, model.lr) == 0);
                        break;
                    case THRESHOLD_KEY:
                        isConfigValid = isConfigValid && (Double.compare(newValue, model.threshold) == 0);
                        break;
                    case MAX_ITERS_KEY:
                        isConfigValid = isConfigValid && (Double.compare(newValue, model.maxIters) == 0);
                        break;
                    default:
                        Logger.warn(LOG_TAG, "unknown param name:" + entry.getKey());
                        break;
                }
            }
            return isConfigValid;
        } catch (NumberFormatException e) {
            Logger.error(LOG_TAG, "NumberFormatException in isParamsEqual");
        }
        return false;
    }

    @Override
    public boolean isConfigApplied(Map<String, Object> config) {
        // Checks only that all four keys are present, not their values or whether they parse.
        return config != null && config.containsKey(ALPHA_KEY) && config.containsKey(LR_KEY)
                && config.containsKey(THRESHOLD_KEY) && config.containsKey(MAX_ITERS_KEY);
    }

    @Override
    public void train(double[][] originX, int[] originY) {
        if (null == originX || null == originY) {
            Logger.warn(LOG_TAG, "invalid training data(Null)");
            return;
        }
        if (0 == originX.length || 0 == originY.length || originX.length != originY.length) {
            Logger.warn(LOG_TAG, "invalid training data(0 Length)");
            return;
        }

        int n = originX.length;
        int m = originX[0].length;
        // Weights survive between calls, so a later train starts from the previous result; they
        // are sized once from the first call's feature count plus one column for the label index.
        if (null == model.weights) {
            model.weights = new double[m + 1];
        }
        // New labels are appended, so earlier labels keep their indices.
        for (int i = 0; i < n; i++) {
            if (!model.labels.contains(originY[i])) {
                model.labels.add(originY[i]);
            }
        }

        int labelNum = model.labels.size();
        // Example: n=2 samples with labels {5,7} gives labelNum=2 and 4 rows: positives at 0 and
        // 1, sample 0's negative at 0*1+2+0=2 and sample 1's at 3.
        int newSize = n * labelNum;
        double[][] x = new double[newSize][m + 1];
        double[] y = new double[newSize];
        for (int i = 0; i < n; i++) {
            System.arraycopy(originX[i], 0, x[i], 0, m);
            // The sample's own label index becomes the extra feature and the row is a positive
            // example.
            x[i][m] = model.labels.indexOf(originY[i]);
            y[i] = 1;
            List<Integer> cpLabels = new ArrayList<>(model.labels);
            // new Integer makes this remove(Object), dropping the label value rather than the
            // entry at that position.
            cpLabels.remove(new Integer(originY[i]));
            for (int j = 0; j < labelNum - 1; j++) {
                // Negatives follow the n positives, labelNum-1 per sample in sample order, so the
                // rows fill n*labelNum slots without overlap.
                int index = i * (labelNum - 1) + n + j;
                System.arraycopy(originX[i], 0, x[index], 0, m);
                x[index][m] = model.labels.indexOf(cpLabels.get(j));
                y[index] = -1;
            }

        }

        // Reused across iterations; computeObjective overwrites every entry each time.
        double[] gradient = new double[m + 1];
        for (int iter = 0; iter < model.maxIters; ++iter) {
            double iterError = computeObjective(x, y, gradient);

            // The check comes before the step, so the weights that met the threshold are kept
            // unchanged.
            if (iterError < model.threshold) {
                break;
            } else {
                applyGradientStep(gradient);
            }
        }
    }

    @Override
    public void clear() {
        // Also resets hyperparameters to their defaults, not just weights and labels.
        this.model = new Model();
    }

    @Override
    public void save(String path) {
        // Writes the whole Model, hyperparameters and label order included.
        FileUtil.writeObject(model, path);
    }

    @Override
    public void configure(@NonNull Map<String, Object> params) {
        try {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                // Values are applied as they are iterated, so a parse failure leaves earlier
                // entries applied and skips the rest.
                double newValue = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case ALPHA_KEY:
                        model.alpha = newValue;
                        break;
                    case LR_KEY:
                        model.lr = newValue;
                        break;
                    case THRESHOLD_KEY:
                        model.threshold = newValue;
                        break;
                    case MAX_ITERS_KEY:
                        model.maxIters = newValue;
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
    public void load(String path) {
        Model tmpModel = FileUtil.readObject(path, Model.class);
        // A failed read gives null here and the current model stays in place.
        if (tmpModel != null) {
            this.model = tmpModel;
        }
    }

    @Override
    public Map<Integer, Double> predict2(double[] data) {
        if (null == data || 0 == data.length) {
            Logger.warn(LOG_TAG, "invalid training data");
            return new HashMap<>();
        }

        Map<Integer, Double> scores = new HashMap<>();
        // data must have the training feature count so dataTmp matches weights in length.
        double[] dataTmp = new double[data.length + 1];
        System.arraycopy(data, 0, dataTmp, 0, data.length);
        // Each known label gets exactly one entry; with no labels yet the map is empty.
        for (int i = 0, size = model.labels.size(); i < size; i++) {
            // the last feature is the candidate label's index
            dataTmp[data.length] = i;
            double pred = 0;
            for (int j = 0; j < dataTmp.length; j++) {
                pred += dataTmp[j] * model.weights[j];
            }
            pred = sigmoid(pred);
            scores.put(model.labels.get(i), pred);
        }
        return scores;
    }
}
