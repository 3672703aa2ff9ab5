/*
 * Emits a constant bias feature: a sparse vector with the single key prefix + "_bias" set to 1.0.
 * Prediction returns it in an already-completed future, and training returns one copy per anchor
 * without reading the anchors.
 */
package com.huawei.estimator.kernel.generator.featuregenerators;

import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.util.SparseVector;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Bias Feature Generator.
 */
public class BiasFeatureGen extends AbstractFeatureGenerator<Serializable> {
    private static final long serialVersionUID = 1L;

    private static final String BIAS = "bias";

    @Override
    public CompletableFuture<Vector<Serializable>> generateForPredict(RawData.Anchor source) {
        return getVectorCompletedFuture(this::generateBias);
    }

    @Override
    public List<Vector<Serializable>> generateForTrain(List<RawData.Anchor> source) {
        // One vector instance fills every position, so changing it through one entry changes them
        // all. An empty source gives an empty list.
        return createListFilledWith(generateBias(), source.size());
    }

    private Vector<Serializable> generateBias() {
        SparseVector<Serializable> bias = new SparseVector<>();
        // With prefix "app" the only key is "app_bias".
        bias.setValue(asUniqueFeatureKey(BIAS), ONE_HOT_FEATURE_VALUE);
        return bias;
    }

    private List<Vector<Serializable>> createListFilledWith(Vector<Serializable> vector, int length) {
        List<Vector<Serializable>> expandedList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            expandedList.add(vector);
        }
        return expandedList;
    }
}
