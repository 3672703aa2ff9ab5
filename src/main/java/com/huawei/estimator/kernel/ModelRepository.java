package com.huawei.estimator.kernel;

import com.huawei.estimator.kernel.model.Model;

import java.util.List;

import lombok.NonNull;

/**
 * An interface provides methods to store and query a model.
 *
 * @param <T> The concrete model.
 */
public interface ModelRepository<T extends Model> {
    /**
     * Delete all of the models of this estimator when the estimator is deleted.
     *
     * @param estimatorId the id of estimator to which model belong.
     */
    void deleteAllModelsOfEstimator(@NonNull String estimatorId);

    /**
     * Delete models which are discarded of the estimator.
     *
     * @param estimatorId           the id of estimator to which model belong.
     * @param alreadyExistingModels corresponds to existing models in the corresponding estimator.
     */
    void deleteDiscardedModels(@NonNull String estimatorId, @NonNull List<String> alreadyExistingModels);

    /**
     * Delete a model by its id.
     *
     * @param estimatorId the id of estimator to which model belong.
     * @param modelId     the id of model
     */
    void deleteModel(@NonNull String estimatorId, @NonNull String modelId);

    /**
     * Query a model by estimatorId.
     * Since multiple models in the estimator, a list of model returned.
     *
     * @param estimatorId the id of estimator to which model belong.
     * @param modelId     the id of model
     * @return value if it exists.
     */
    List<T> queryModel(@NonNull String estimatorId, @NonNull String modelId);

    /**
     * Save a model to ModelRepository.
     *
     * @param estimatorId the id of estimator to which model belong.
     * @param model       the model to be stored
     */
    void saveModel(@NonNull String estimatorId, @NonNull T model);
}
