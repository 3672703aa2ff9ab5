/*
 * Stands in for a stored model identified by an estimator ID and a model ID, and loads it only
 * when it is first needed. Every Model operation except the ID getters goes through needModel,
 * which queries the ModelRepository component once, takes the first returned entry as a
 * StandardModel and caches it in real. Later calls reuse that instance, so training, updates and
 * activation all act on the same cached object.
 */
package com.huawei.estimator.kernel.model;

import com.huawei.common.util.Logger;
import com.huawei.estimator.kernel.ModelRepository;
import com.huawei.estimator.kernel.data.ModelConfig;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.ComponentAware;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * When the real model is needed, LazyModel will load from ModelRepository
 */
public class LazyModel extends ComponentAware implements Model<Serializable, Serializable> {
    private static final String TAG = "ModelHolder";

    private static final long serialVersionUID = 1L;

    private String estimatorId;

    /**
     * Together with estimatorId, this is the key passed to queryModel; getModelId returns it
     * without loading anything.
     */
    private String modelId;

    /**
     * Used for delayed loading
     */
    private StandardModel real = null;

    /**
     * Class arguments constructor.
     *
     * @param estimatorId the ID of the scoring estimator
     * @param modelId the ID of the model which will be held
     */
    public LazyModel(String estimatorId, String modelId) {
        this.estimatorId = estimatorId;
        this.modelId = modelId;
    }

    /**
     * Looked up on each call through ComponentAware rather than kept in a field.
     */
    private ModelRepository getModelRepository() {
        return ComponentAware.getComponent(ModelRepository.class);
    }

    /**
     * Synchronized so that concurrent first calls trigger only one query. A null or empty result
     * throws IllegalArgumentException and leaves real null, so the next call queries again.
     */
    private synchronized Model<Serializable, Serializable> needModel() {
        if (real == null) {
            // 延时加载
            List list = getModelRepository().queryModel(estimatorId, modelId);
            if (list == null) {
                Logger.warn(TAG, "Model is null");
                throw new IllegalArgumentException();
            }
            if (list.isEmpty()) {
                Logger.warn(TAG, "Model{%s, %s} is not found in DB", estimatorId, modelId);
                throw new IllegalArgumentException();
            }
            // With several matches only the log differs; the entry at index 0 is used either way,
            // so the repository's ordering decides which one is loaded.
            if (list.size() > 1) {
                Logger.debug(TAG, "Model{%s, %s} has multiple versions, fetch the youngest one");
            }
            // An element that is not a StandardModel fails this cast and leaves real unset.
            real = (StandardModel) list.get(0);
            Logger.info(TAG, "estimator{id=%s}.model{id=%s} is loaded", estimatorId, modelId);
        }
        return real;
    }

    @Override
    public Model<Serializable, Serializable> compact() {
        // Returns the loaded model's compacted result, not a new LazyModel.
        return needModel().compact();
    }

    /**
     * Get the ID of the scoring estimator
     *
     * @return the ID of the scoring estimator
     */
    public String getEstimatorId() {
        return this.estimatorId;
    }

    @Override
    public String getModelId() {
        return this.modelId;
    }

    /**
     * Unlike the ID getters, this forces the load.
     */
    @Override
    public Model getReal() {
        return needModel();
    }

    @Override
    public Map<String, List<Double>> getScores() {
        return needModel().getScores();
    }

    @Override
    public int getTrainingTimes() {
        return needModel().getTrainingTimes();
    }

    @Override
    public int getVersion() {
        return needModel().getVersion();
    }

    @Override
    public boolean isActive() {
        return needModel().isActive();
    }

    @Override
    public Optional<List<Serializable>> predict() {
        return needModel().predict();
    }

    @Override
    public Optional<List<Vector.Entry<Serializable>>> predictProba() {
        return needModel().predictProba();
    }

    @Override
    public Optional<Vector<Serializable>> predictProbaVector() {
        return needModel().predictProbaVector();
    }

    @Override
    public void setActive() {
        needModel().setActive();
    }

    @Override
    public boolean shouldCompact() {
        return needModel().shouldCompact();
    }

    @Override
    public void train(long startTime, long endTime, int evaluationPeriod, List<String> evaluatorIds) {
        needModel().train(startTime, endTime, evaluationPeriod, evaluatorIds);
    }

    @Override
    public void update(ModelConfig newConfig) {
        needModel().update(newConfig);
    }
}
