/*
 * Keeps estimators in a concurrent in-memory cache backed by the EstimatorRepository and routes
 * creation, update, deletion, training, estimation and prediction through them. The public lookups
 * share getEstimator, which checks the cache, falls back to the repository and caches what it
 * loads. When training or an update fails, a ModelIllegalArgumentException deletes the estimator.
 * Any other IntelligenceRuntimeException evicts a resident estimator and reloads it from the
 * database. After all estimators have been through training, the shared raw data component is
 * cleared.
 */
package com.huawei.estimator.kernel;

import com.huawei.estimator.datareporter.EstimatorReportingInfoManager;
import com.huawei.estimator.kernel.data.EstimatorConfig;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.exception.ModelIllegalArgumentException;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Auto train and estimate service class when {@link EstimatorConfig} imported.
 *
 */
public class EstimatorService extends ComponentAware {
    private static final String TAG = "EstimatorService";

    private static final int DEFAULT_CACHE_SIZE = 4;

    /**
     * The capacity is only a starting size: getEstimator adds every estimator it loads from the
     * database, while createEstimator adds only resident ones.
     */
    ConcurrentHashMap<String, Estimator> estimatorCache = new ConcurrentHashMap<>(DEFAULT_CACHE_SIZE);

    /**
     * The estimator is saved only after training succeeds, and the report is sent only after
     * saving, so a failed train leaves the stored copy untouched.
     */
    private void trainEstimator(Estimator estimator) {
        try {
            estimator.train();
            getEstimatorRepository().saveEstimator(estimator);
            getComponent(EstimatorReportingInfoManager.class).reportTraining(estimator);
        } catch (ModelIllegalArgumentException e) {
            Logger.debug(TAG, "Estimator{id=%s} has something wrong, delete to reload",
                    estimator.getEstimatorId());
            deleteEstimator(estimator.getEstimatorId());
        } catch (IntelligenceRuntimeException e) {
            Logger.debug(TAG, "Estimator{id=%s} training failed", estimator.getEstimatorId());
            reloadIfRequired(estimator);
        }
    }

    /**
     * The estimator is persisted before it is cached, so a failed save leaves nothing new in the
     * cache.
     */
    private void createEstimator(EstimatorConfig config) {
        try {
            Estimator estimator = new Estimator(config);
            getEstimatorRepository().saveEstimator(estimator);
            if (config.isResident()) {
                estimatorCache.put(config.getEstimatorId(), estimator);
            }
        } catch (IntelligenceRuntimeException e) {
            throw new IntelligenceRuntimeException(String.format(Locale.ENGLISH,
                "Estimator{id=%s} constructing failed", config.getEstimatorId()), e);
        }
    }

    /**
     * Each id goes through getEstimator, so this also loads every stored estimator into the cache;
     * ids whose lookup finds nothing are filtered out.
     */
    private List<Estimator> getAllEstimator() {
        List<String> estimatorIds = getEstimatorRepository().queryAllEstimatorId();
        if (estimatorIds == null) {
            Logger.debug(TAG, "estimatorIds is null");
            return new ArrayList<>();
        }
        return estimatorIds.stream()
                .map(this::getEstimator)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private static EstimatorRepository getEstimatorRepository() {
        return getComponent(EstimatorRepository.class);
    }

    /**
     * Non-resident estimators are left as they are; for a resident one the cached copy is dropped
     * and getEstimator puts the stored version back, discarding in-memory changes from the failed
     * step.
     */
    private void reloadIfRequired(Estimator estimator) {
        if (estimator.isResident()) {
            estimatorCache.remove(estimator.getEstimatorId());
            getEstimator(estimator.getEstimatorId());
        }
    }

    private void updateEstimator(Estimator estimator,
            EstimatorConfig config) throws IntelligenceRuntimeException {
        // Only a strictly higher config version triggers an update: stored version 3 with config
        // version 4 updates, while config version 3 only logs.
        if (estimator.getVersion() < config.getVersion()) {
            // Captured before update can change it, so the catch below restores the flag and
            // reloadIfRequired decides on the previous value.
            boolean isResident = estimator.isResident();
            try {
                estimator.update(config);
                getEstimatorRepository().saveEstimator(estimator);
                Logger.trace(TAG, "Update estimator{id=%s}", config.getEstimatorId());
            } catch (ModelIllegalArgumentException e) {
                Logger.debug(TAG, "Estimator{id=%s} has something wrong, delete to reload",
                        estimator.getEstimatorId());
                deleteEstimator(estimator.getEstimatorId());
                throw new IntelligenceRuntimeException(e.getMessage(), e);
            } catch (IntelligenceRuntimeException e) {
                estimator.setResident(isResident);
                reloadIfRequired(estimator);
                throw new IntelligenceRuntimeException(
                    String.format(Locale.ENGLISH, "Estimator{id=%s} updating failed",
                    config.getEstimatorId()), e);
            }
        } else {
            Logger.trace(TAG, "A newer estimator{id=%s} exists", estimator.getEstimatorId());
        }
    }

    /**
     * Create a new estimator if not exists, also update an existing one.
     *
     * @param config new estimator configuration
     * @throws IntelligenceRuntimeException when new estimator create or update failed.
     */
    public void createOrUpdateEstimator(EstimatorConfig config) throws IntelligenceRuntimeException {
        // A forced discard or a missing estimator takes the delete-then-create path, which clears
        // any stored row, its models and the cache entry before the new estimator is saved.
        Optional<Estimator> estimatorOptional = getEstimator(config.getEstimatorId());
        if (!config.isForceDiscard() && estimatorOptional.isPresent()) {
            updateEstimator(estimatorOptional.get(), config);
        } else {
            deleteEstimator(config.getEstimatorId());
            createEstimator(config);
        }
    }

    /**
     * Delete an estimator by estimatorId.
     *
     * @param estimatorId estimatorId of the estimator to delete
     */
    public void deleteEstimator(String estimatorId) {
        try {
            Logger.trace(TAG, "Deleted estimator{id=%s}", estimatorId);
            // The repository delete runs first; if it throws, the cache entry stays and the
            // failure is rethrown.
            getEstimatorRepository().deleteEstimator(estimatorId);
            estimatorCache.remove(estimatorId);
        } catch (IntelligenceRuntimeException e) {
            Logger.debug(TAG, "Estimator{id=%s} deleting failed", estimatorId);
            throw new IntelligenceRuntimeException(String.format(Locale.ENGLISH,
                "Estimator{id=%s} constructing failed", estimatorId), e);
        }
    }

    /**
     * Estimate list of ranking information.
     *
     * @param estimatorId estimatorId of the estimator
     * @return list of string information for the ranking
     */
    public Optional<List<String>> estimate(String estimatorId) {
        return getEstimator(estimatorId).map(Estimator::estimate)
                .orElseGet(() -> {
                    Logger.debug(TAG, "Estimator{id=%s} is not found", estimatorId);
                    return Optional.empty();
                });
    }

    /**
     * Returns the number of cached estimators.
     */
    public int getCacheSize() {
        return estimatorCache.size();
    }

    /**
     * Get the estimator by estimatorId.
     *
     * @param estimatorId estimatorId of required estimator
     * @return the estimator if exists
     */
    public Optional<Estimator> getEstimator(String estimatorId) {
        Estimator cachedEstimator = estimatorCache.get(estimatorId);
        if (cachedEstimator == null) {
            Optional<Estimator> estimator = getEstimatorRepository().queryEstimator(estimatorId);
            if (estimator.isPresent()) {
                Logger.info(TAG, "The estimator{id=%s} is queried from DB.", estimatorId);
                // putIfAbsent makes concurrent loads of one id settle on a single instance: a
                // caller that loses the race returns the estimator already cached instead of its
                // own copy.
                Estimator estimatorInCache = estimatorCache.putIfAbsent(estimatorId, estimator.get());
                return estimatorInCache != null ? Optional.of(estimatorInCache) : estimator;
            }
            Logger.debug(TAG, "The estimator{id=%s} is not found.", estimatorId);
            return estimator;
        }
        return Optional.of(cachedEstimator);
    }

    /**
     * Predict features.
     *
     * @param estimatorId estimatorId of the estimator
     * @param features    a list of feature need to predict
     * @return a list of prediction results
     */
    public List<Double> predictProba(String estimatorId, List<String> features) {
        // A missing estimator yields one 0.0 per feature, so three features give [0.0, 0.0, 0.0]
        // and the result length matches the input.
        return getEstimator(estimatorId).map(estimator -> estimator.predictProba(features))
                .orElseGet(() -> {
                    Logger.debug(TAG, "Estimator{id=%s} is not found", estimatorId);
                    return features.stream().map(feature -> 0.0)
                            .collect(Collectors.toList());
                });
    }

    /**
     * Train all of the estimators.
     */
    public void train() {
        // trainEstimator catches its own training failures, so one failing estimator does not stop
        // the others, and the raw data is cleared once after the loop.
        getAllEstimator().forEach(this::trainEstimator);
        getComponent(RawData.class).clearRawData();
    }
}
