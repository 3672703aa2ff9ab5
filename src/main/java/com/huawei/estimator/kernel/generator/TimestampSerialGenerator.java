package com.huawei.estimator.kernel.generator;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.Configurable;
import com.huawei.estimator.kernel.data.RawData;

import java.io.Serializable;
import java.util.List;

/**
 * A generator for timestamp series to train and predict, which is mainly designed for time-enhancing data augmentation;
 *
 * <p>The implementation should be able to support both anchors for training and anchor for prediction to generate the timestamp;
 *
 */
public interface TimestampSerialGenerator extends Configurable<JsonObject>, Serializable {

    /**
     * Timestamps taken from the segment, intended as anchors for training or prediction.
     */
    List<Long> generate(RawData.Segment segment);

}
