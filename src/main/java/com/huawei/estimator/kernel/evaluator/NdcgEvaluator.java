package com.huawei.estimator.kernel.evaluator;

import com.huawei.estimator.util.MathFuncs;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

/**
 * NDCG evaluator for this version of repository estimator;
 */
public class NdcgEvaluator implements ModelEvaluator {

    private static final String TAG = "NdcgEvaluator";
    private static final int LOG_BASE = 2;

    /**
     * Use formula Idcg = SUM(1 / log2(rank + 1)) over the relevant items within top K;
     *
     * @param groundTruth ground truth
     * @param topK k value for top
     * @return ideal DCG score
     */
    private double calculateIdcg(Vector<Serializable> groundTruth, int topK) {
        int rank = 1;
        double idcg = 0.0d;
        for (Vector.Entry<Serializable> groundTruthItem : groundTruth) {
            if (MathFuncs.isOne(groundTruthItem.getValue())) {
                // ln2 / ln(rank + 1) equals 1 / log2(rank + 1), e.g. rank 1 gives 1.0 and rank 3
                // gives 0.5.
                idcg += (1.0d / Math.log(1 + rank) * Math.log(LOG_BASE));
                rank++;
            }
            // Stops once K relevant items have been counted, so IDCG assumes all of them are
            // ranked first.
            if (rank > topK) {
                break;
            }
        }
        return idcg;
    }

    @Override
    public double evaluate(@NonNull Vector<Serializable> predict, @NonNull Vector<Serializable> groundTruth, int topK) {
        // An IDCG of 0 means there are no relevant items; evaluate then returns 0 instead of
        // dividing by zero.
        double idcg = calculateIdcg(groundTruth, topK);
        List<Serializable> topPreItems = predict.getTopKIndices(topK);
        double current = 0.0d;
        for (int i = 0; i < topPreItems.size(); i++) {
            double itemTrue = groundTruth.getValue(topPreItems.get(i));
            if (MathFuncs.isOne(itemTrue)) {
                // Position i is zero-based, so its rank is i + 1 and the log term is log2(i + 2).
                current += ((itemTrue) / Math.log(i + 1 + 1) * Math.log(LOG_BASE));
            }
        }
        // The result lies in [0, 1] when every relevant value is exactly one.
        return MathFuncs.isZero(idcg) ? 0.0d : current / idcg;
    }
}
