package com.huawei.estimator.kernel.generator;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.Configurable;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Generator for generating train labels;
 *
 * <p>This class can be used in model training or apply method;
 */
public interface LabelGenerator<T extends Serializable> extends Configurable<JsonObject>, Serializable {

    /**
     * Returns one label vector for each anchor, matched to the feature vectors by position.
     */
    List<Vector<T>> generate(List<RawData.Anchor> anchors);

    /**
     * Only avoid the anchors that do not contain true labels;
     *
     * <p>For the single generator, it can simply return all true labels;
     *
     * @return the true labels
     */
    Set<T> getCurrentLabels();
}
