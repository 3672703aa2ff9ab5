package com.huawei.estimator.kernel.generator;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.Configurable;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Generator for train input and asynchronous predict result;
 *
 * The feature must be configuration independent between training and predicting.
 *
 */
public interface FeatureGenerator<T extends Serializable> extends Configurable<JsonObject>, Serializable {

    /**
     * Returns one feature vector for each training anchor, in the same order.
     */
    List<Vector<T>> generateForTrain(List<RawData.Anchor> trainAnchor) throws IntelligenceRuntimeException;

    /**
     * The prediction result arrives asynchronously; the vector must match the training layout.
     */
    CompletableFuture<Vector<T>> generateForPredict(RawData.Anchor predictAnchor) throws IntelligenceRuntimeException;

}
