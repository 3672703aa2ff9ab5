package com.huawei.estimator.kernel.model;

import com.huawei.estimator.kernel.Configurable;
import com.huawei.estimator.kernel.Updatable;
import com.huawei.estimator.kernel.data.ModelConfig;
import com.huawei.estimator.util.Vector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Model interface
 *
 * @param <R> the type of the raw features, for example if the m features need to be generated are A {@code -->}
 * the N raw features of type B {@code -->} the M features of type A, then R will be the type of B
 * @param <C> the type of the categories/classes that need to predict, for example if the
 * categories/classes that need to predict is of type C then C will be the type of C
 */
public interface Model<R extends Serializable, C extends Serializable> extends Configurable<ModelConfig>,
        Updatable<ModelConfig>, Serializable {

    /**
     * Compacting the model, and then return a new model
     *
     * @return a new compact model
     */
    Model<R, C> compact();

    /**
     * Get the ID of the model
     *
     * @return the ID of the model
     */
    String getModelId();

    /**
     * Get the real model behind this one
     */
    Model getReal();

    /**
     * A HashMap that maps evaluator's ID to corresponding scores of this Model
     *
     * @return a HashMap that maps evaluator's ID to corresponding scores
     */
    Map<String, List<Double>> getScores();

    /**
     * The times a model has been trained
     *
     * @return the times a model has been trained
     */
    int getTrainingTimes();

    /**
     * The version of the model, normally this is used to identify whether a model need updating or not
     *
     * @return the version of the model
     */
    int getVersion();

    /**
     * Model instantiation method
     *
     * @param modelConfig the new config
     */
    @Override
    default void instantiate(ModelConfig modelConfig) {

    }

    /**
     * If true, the scoring estimator can load and use it for scoring; else, the scoring estimator cannot
     *
     * @return if the model is active
     */
    boolean isActive();

    /**
     * Predict score of entries
     *
     * @return an {@link Optional} of the score list of entries of the inference result, if the result is
     * non-existent return {@link Optional#empty()}
     */
    Optional<List<C>> predict();

    /**
     * Predict entry-score pair of each entry
     *
     * @return an {@link Optional} of the entry-score list of the inference result,
     * if the result is non-existent return {@link Optional#empty()}
     */
    Optional<List<Vector.Entry<C>>> predictProba();

    /**
     * Predict raw vector scores of each entry
     *
     * @return an {@link Optional} of the raw vector of the inference result,
     * if the result is non-existent return {@link Optional#empty()}
     */
    Optional<Vector<C>> predictProbaVector();

    /**
     * Set the model to be active
     */
    void setActive();

    /**
     * Decide whether the model should be compacted
     *
     * @return true if the model should be compacted, false otherwise
     */
    boolean shouldCompact();

    /**
     * Perform training from startTime to endTime.
     *
     * @param startTime the start time of one specific training process
     * @param endTime the end time of one specific training process
     * @param evaluationPeriod the evaluation period passed to evaluators and the algorithm
     * @param evaluatorIds a {@link List} of IDs of compute evaluators
     */
    void train(long startTime, long endTime, int evaluationPeriod, @NonNull List<String> evaluatorIds);
}
