package com.huawei.estimator.kernel.algorithm;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.Configurable;
import com.huawei.estimator.kernel.Updatable;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Algorithm abstraction.
 * Unify training and predicting API definition of all algorithm plugins.
 * @param <R> This generic type parameter denotes the type of feature ids. This enhances the general ability of an algorithm.
 * @param <C> This generic type parameter denotes the type of class ids. This enhances the general ability of an algorithm.
 */
public interface Algorithm<R extends Serializable, C extends Serializable>
    extends Configurable<JsonObject>, Updatable<JsonObject>, Serializable {
    /**
     * Get total training times for current algorithm instance.
     * Note that duplicate trainings on the same data point will increase the training times.
     * @return the current training times of current algorithm instance.
     */
    int getTrainingTimes();

    /**
     * Whether needed of compact operation for current algorithm (or current feature selection strategy).
     * @param ceiling the infimum of number of features that triggers the compact operation
     * @return true if the algorithm needs to compact, false if not.
     */
    boolean isNeedCompact(int ceiling);

    /**
     * Get feature ids that will be the target of compact operation.
     * @param ceiling ideally, number of retained features after compacting.
     * @param compactRatio the ratio of derivation for ceiling, this parameter will relax the compacting strategy by
     *                     either increase or decrease the ceiling.
     * @param evaluatorId the id of feature evaluator.
     * @return the set of ids that will be the target of compact operation.
     */
    Set<R> getFeatureIdsToCompact(int ceiling, double compactRatio, @NonNull String evaluatorId);

    /**
     * Prediction API.
     * @param features a vector of features in which the unassigned items will be regarded as 0.
     * @return a list of class ids that by algorithm exhibits descending likelihood on the given features.
     */
    List<C> predict(@NonNull Vector<R> features);

    /**
     * Probability prediction.
     * @param features a vector of features in which the unassigned items will be regarded as 0.
     * @return a vector of class ids and estimated probabilities.
     */
    Vector<C> predictProba(@NonNull Vector<R> features);

    /**
     * Training API. Default implementation will not sanitize input parameters, be sure to sanitize them before this
     * call in case of dirty data.
     * @param features a vector of features in which the unassigned items will be regarded as 0.
     * @param groundTruth a vector of class ids and their corresponding weights. The acceptable value can be any non-zero
     *                    values. By default, this argument should be a one-hot vector.
     * @param topK in case of duplicate class, this parameter provides a trick to accelerate algorithm training speed.
     */
    void train(@NonNull Vector<R> features, @NonNull Vector<C> groundTruth, int topK);

    /**
     * Update (sync) class names.
     * For a class id, if the id is already known, the update is a noop,
     * otherwise, an update operation will be performed to store the 'existence' of the class id.
     * This implies that class id cannot be indices or any other kind of aliases.
     * @param labels class labels to insert (sync) into algorithm's internal repository
     */
    void updateLabels(Set<C> labels);
}
