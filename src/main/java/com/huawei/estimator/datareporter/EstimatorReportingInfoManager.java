/*
 * Owns the reporting database cache and sends training reports to it. Init is passed straight to
 * the cache, and no other component has to be ready first. reportTraining builds one report from
 * an estimator and stores it.
 */
package com.huawei.estimator.datareporter;

import com.huawei.common.util.JsonUtils;
import com.huawei.estimator.kernel.Estimator;
import com.huawei.intelligence.component.AbstractInitializableComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * EstimatorReportingInfoManager.
 */
public class EstimatorReportingInfoManager extends AbstractInitializableComponent {
    private final EstimatorReportingInfoDbCache cache = new EstimatorReportingInfoDbCache();

    @Override
    protected void doInit() {
        cache.doInit();
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Keeps the report of a training of the estimator until the temp-task service sends it.
     *
     * @param estimator the estimator that was trained
     */
    public void reportTraining(Estimator estimator) {
        // Called first so that the component's init, which creates the table, can run before the
        // insert.
        initIfRequired();
        // The five keys match the column names and the exact size that saveTrainingInfo requires;
        // scores is stored as JSON.
        Map<String, String> trainingInfo = new HashMap<>();
        trainingInfo.put("time", String.valueOf(System.currentTimeMillis()));
        trainingInfo.put("version", String.valueOf(estimator.getVersion()));
        trainingInfo.put("Id", estimator.getEstimatorId());
        trainingInfo.put("scores", JsonUtils.beanToJson(estimator.getScores()));
        trainingInfo.put("active", String.valueOf(estimator.isModelActive()));
        cache.saveTrainingInfo(trainingInfo);
    }
}
