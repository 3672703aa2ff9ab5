/*
 * Trains a one-vs-rest logistic classifier online with FTRL-Proximal updates and turns its outputs
 * into a per-label probability map. train creates one FtrlProximal per distinct label, in
 * first-seen order. For each record it runs predict and then update on every learner, with target
 * 1 for the record's label and 0 for the others. Each learner keys its state by feature value
 * rather than by position, plus one extra term under key 0.0. predict2 scales the learners'
 * sigmoid outputs so they sum to 1.
 */
package com.huawei.forecast.ml;

import com.huawei.common.util.FileUtil;
import com.huawei.common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FTRL implementation for multinomial logistic regression.
 */
public class LrFtrl implements Classifier {
    private static final String LOG_TAG = LrFtrl.class.getSimpleName();

    private static final String L1_KEY = "l1";
    private static final String L2_KEY = "l2";
    private static final String ALPHA_KEY = "alpha";
    private static final String BETA_KEY = "beta";

    /**
     * Holds one binary learner's state. predict stores the weights that update reads, so each
     * update must follow a predict on the same record.
     */
    private static class FtrlProximal implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final double MAX_EXP_ARG = 35.0;
        private static final double MIN_EXP_ARG = -35.0;
        /**
         * Per key, the running sum of squared gradients; it only grows, and it feeds both update's
         * step term and predict's weight denominator.
         */
        private Map<Double, Double> mapNs = new HashMap<Double, Double>();
        /**
         * Per key, the accumulated z value; predict gives the key a nonzero weight only when |z|
         * exceeds l1.
         */
        private Map<Double, Double> mapZs = new HashMap<Double, Double>();
        /**
         * Weights from the latest predict; update clears them, so they live for exactly one
         * predict/update pair.
         */
        private Map<Double, Double> mapWs = new HashMap<Double, Double>();
        private double l1;
        private double l2;
        private double alpha;
        private double beta;

        private double sign(double d) {
            if (d >= 0.0) {
                return 1.0;
            }
            return -1.0;
        }

        /**
         * Bounds the sigmoid's argument to [-35, 35] so Math.exp stays finite; Double.compare
         * ranks NaN above every number, so NaN comes back as 35.
         */
        private double clip(double d) {
            if (Double.compare(d, MAX_EXP_ARG) <= 0 && Double.compare(d, MIN_EXP_ARG) >= 0) {
                return d;
            }
            if (Double.compare(d, MAX_EXP_ARG) > 0) {
                return MAX_EXP_ARG;
            }
            return MIN_EXP_ARG;
        }

        /**
         * The gradient preY - expectY is the same for every key and is not scaled by the feature
         * value; for example, preY 0.7 with target 1 gives -0.3 for each key. A value that appears
         * twice in data is updated twice.
         */
        private void update(double[] data, double preY, double expectY) {
            double preTanhY = preY;
            double gradientVal = 0;
            double nVal = 0;
            double zVal = 0;
            double sVal = 0;
            double wVal = 0;
            double featureVal = 0;

            // The extra pass at i == data.length updates key 0.0, which is also the key of any
            // feature whose value is 0.0.
            for (int i = 0; i < data.length + 1; i++) {
                if (i == data.length) {
                    featureVal = 0.0;
                } else {
                    featureVal = data[i];
                }

                gradientVal = (preTanhY - expectY);
                zVal = (mapZs.get(featureVal) == null) ? 0.0 : mapZs.get(featureVal);
                nVal = (mapNs.get(featureVal) == null) ? 0.0 : mapNs.get(featureVal);
                // With no preceding predict this is 0, and z just adds the gradient.
                wVal = (mapWs.get(featureVal) == null) ? 0.0 : mapWs.get(featureVal);
                // Example: n 0.09, g -0.3 and alpha 0.8 give (sqrt(0.18) - 0.3) / 0.8 ≈ 0.155.
                sVal = ((Math.sqrt(nVal + gradientVal * gradientVal) - Math.sqrt(nVal)) / alpha);
                zVal += gradientVal - sVal * wVal;
                nVal += gradientVal * gradientVal;
                mapZs.put(featureVal, zVal);
                mapNs.put(featureVal, nVal);
            }
            mapWs.clear();
        }

        /**
         * Sums the closed-form weight of every key in the record plus key 0.0 and returns the
         * logistic of the clipped sum, strictly between 0 and 1.
         */
        public double predict(double[] data) {
            mapWs.clear();
            double preY = 0;
            double featureVal = 0;
            double min = 0;
            double zVal = 0;
            double nVal = 0;
            double wVal = 0;

            for (int i = 0; i < data.length + 1; i++) {
                if (i == data.length) {
                    featureVal = 0.0;
                } else {
                    featureVal = data[i];
                }
                zVal = (mapZs.get(featureVal) == null) ? 0.0 : mapZs.get(featureVal);
                nVal = (mapNs.get(featureVal) == null) ? 0.0 : mapNs.get(featureVal);

                // A weight is nonzero only when |z| exceeds l1; below that it is zero, since min is
                // reset per feature.
                min = 0;
                // With defaults l1 5.7, l2 0.1, alpha 0.8 and beta 1, z -7 and n 0 give (-5.7 + 7)
                // / (0.1 + 1.25) ≈ 0.963.
                if (sign(zVal) * zVal > l1) {
                    wVal = (sign(zVal) * l1 - zVal) / (l2 + (beta + Math.sqrt(nVal)) / alpha);
                    min = wVal;
                }
                mapWs.put(featureVal, min);
                preY += min * 1.0;
            }
            preY = 1.0 / (1.0 + Math.exp(-clip(preY)));
            return preY;
        }

        private FtrlProximal(double l1, double l2, double alpha, double beta) {
            super();
            this.l1 = l1;
            this.l2 = l2;
            this.alpha = alpha;
            this.beta = beta;
        }
    }

    /**
     * Saved and loaded as one object; modelList.get(j) is the learner for label
     * predictList.get(j).
     */
    private static class Model implements Serializable {
        private static final long serialVersionUID = 1L;

        private static final double DEFAULT_L1 = 5.7;
        private static final double DEFAULT_L2 = 0.1;
        private static final double DEFAULT_ALPHA = 0.8;
        private static final double DEFAULT_BETA = 1;

        private List<FtrlProximal> modelList = new ArrayList<FtrlProximal>();
        private List<Integer> predictList = new ArrayList<Integer>();
        /**
         * Copied into each learner when it is created, so configure only affects learners for
         * labels not yet seen.
         */
        private double l1 = DEFAULT_L1;
        private double l2 = DEFAULT_L2;
        private double alpha = DEFAULT_ALPHA;
        private double beta = DEFAULT_BETA;
    }

    private Model model = new Model();

    /**
     * True when every recognized key holds a number equal to the current setting. Unknown keys are
     * logged and ignored, and an empty map gives true. Non-numeric text, including a null value
     * read as "null", gives false.
     */
    @Override
    public boolean isConfigValid(Map<String, Object> conf) {
        try {
            double param;
            boolean isMatch = true;
            for (Map.Entry<String, Object> entry : conf.entrySet()) {
                param = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case L1_KEY:
                        if (Double.compare(param, model.l1) != 0) {
                            isMatch = false;
                        }
                        break;

                    case L2_KEY:
                        if (Double.compare(param, model.l2) != 0) {
                            isMatch = false;
                        }
                        break;

                    case ALPHA_KEY:
                        if (Double.compare(param, model.alpha) != 0) {
                            isMatch = false;
                        }
                        break;

                    case BETA_KEY:
                        if (Double.compare(param, model.beta) != 0) {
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
    public boolean isConfigApplied(Map<String, Object> conf) {
        return conf != null && conf.containsKey(L1_KEY) && conf.containsKey(L2_KEY)
                && conf.containsKey(ALPHA_KEY) && conf.containsKey(BETA_KEY);
    }

    /**
     * Incremental: learners persist across calls until clear. A learner created partway through
     * learns only from later records. Example: labels [3, 5, 3] create learner 3, then learner 5,
     * and the third record updates both, with target 1 only for 3.
     */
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

        int l;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            double[] record = data[i];
            int curLabel = label[i];
            if (!model.predictList.contains(curLabel)) {
                model.predictList.add(curLabel);
                model.modelList.add(new FtrlProximal(model.l1, model.l2, model.alpha, model.beta));
            }
            l = model.modelList.size();
            for (int j = 0; j < l; j++) {
                FtrlProximal classifier = model.modelList.get(j);
                double p = classifier.predict(record);
                double expLabel = (curLabel == model.predictList.get(j)) ? 1.0 : 0;
                classifier.update(record, p, expLabel);
            }
        }
    }

    @Override
    public void clear() {
        // Also restores the default hyperparameters, since they live in Model.
        model = new Model();
    }

    @Override
    public void save(String fileName) {
        FileUtil.writeObject(model, fileName);
    }

    /**
     * Applies keys in map order; a non-numeric value stops the loop, so earlier entries stay
     * applied and later ones are skipped.
     */
    @Override
    public void configure(Map<String, Object> conf) {
        try {
            for (Map.Entry<String, Object> entry : conf.entrySet()) {
                double param = Double.valueOf(String.valueOf(entry.getValue()));
                switch (entry.getKey()) {
                    case L1_KEY:
                        model.l1 = param;
                        break;

                    case L2_KEY:
                        model.l2 = param;
                        break;

                    case ALPHA_KEY:
                        model.alpha = param;
                        break;

                    case BETA_KEY:
                        model.beta = param;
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
        // A null result keeps the current model.
        Model copy = FileUtil.readObject(fileName, Model.class);
        if (copy != null) {
            model = copy;
        }
    }

    @Override
    public Map<Integer, Double> predict2(double[] data) {
        if (data == null || data.length == 0) {
            Logger.warn(LOG_TAG, "invalid training data");
            return new HashMap<Integer, Double>();
        }

        double sum = 0.0;
        List<Double> nodeList = new ArrayList<Double>();
        Map<Integer, Double> resultList = new HashMap<Integer, Double>();
        for (int i = 0, l = model.modelList.size(); i < l; i++) {
            double p = model.modelList.get(i).predict(data);
            sum += p;
            nodeList.add(p);
        }

        int ci = 0;
        double p = 0;
        for (int i = 0, l = model.modelList.size(); i < l; i++, ci++) {
            // Example: outputs 0.6 and 0.2 sum to 0.8, giving 0.75 and 0.25. With no learners the
            // map is empty.
            p = (sum == 0.0) ? (1.0 / l) : (nodeList.get(i) / sum);
            resultList.put(model.predictList.get(ci), p);
        }

        return resultList;
    }
}
