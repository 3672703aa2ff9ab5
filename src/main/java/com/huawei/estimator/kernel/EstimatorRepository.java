package com.huawei.estimator.kernel;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * An interface provides methods to store and query estimators.
 *
 */
public interface EstimatorRepository {
    /**
     * Delete an estimator by its estimatorId.
     *
     * @param estimatorId the estimator's id
     */
    void deleteEstimator(@NonNull String estimatorId);

    /**
     * Get all of the estimator in the repository.
     * If no estimator found, a empty list will return.
     */
    List<Estimator> queryAllEstimator();

    /**
     * Get all of the estimatorId in the repository.
     * If no estimator found, a empty list will return.
     */
    List<String> queryAllEstimatorId();

    /**
     * Query an estimator evaluated by estimator id.
     *
     * @param estimatorId the estimator's id
     * @return value if it exists.
     */
    Optional<Estimator> queryEstimator(@NonNull String estimatorId);

    /**
     * Save an estimator to estimatorRepository.
     *
     * @param estimator the estimator to be stored
     */
    void saveEstimator(@NonNull Estimator estimator);
}
