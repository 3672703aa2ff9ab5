/*
 * Wraps a CorrelationDataQuery and holds the SeRecData it returns, so subclasses can query, run
 * feature preprocessors over the result and record the query time, in that order. Preprocessors
 * receive both the current data and a map supplied through setDataMap.
 */
package com.huawei.agent.generatedata.dataupload;

import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * 数据生成命令
 *
 */

public class DataOrder implements DataProduceOrder {
    /**
     * Set to SeRecData.empty at the start of every queryData call and replaced only when the query
     * returns a map.
     */
    protected SeRecData currentData;
    private static final String logTag = "DataOrder";

    private CorrelationDataQuery query;
    private Map<String, SeRecData> dataMap;
    private List<IFeaturePreprocessor> preprocessors;

    public DataOrder(@NonNull CorrelationParam correlationParam, List<IFeaturePreprocessor> preprocessors) {
        correlationParam.setStartTime(0);
        correlationParam.setEndTime(0);
        this.query = new CorrelationDataQuery(correlationParam);
        this.preprocessors = preprocessors;
    }

    /**
     * @param preprocessor applies current feature process.
     *                     argument and index exceptions thrown here are logged.
     */
    private void applyPreprocessor(IFeaturePreprocessor preprocessor) {
        try {
            // dataMap is passed as is and is null if setDataMap was never called.
            preprocessor.process(currentData, dataMap);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // Only these two exception types are caught, and the loop then moves on to the next
            // preprocessor; any other exception propagates out of runPreprocessors.
            Logger.error(logTag, "processData has exception");
        }
    }

    public void setDataMap(Map<String, SeRecData> dataMap) {
        this.dataMap = dataMap;
    }

    private void setDataFromMap(Map map) {
        currentData = SeRecData.fromMap(map);
    }

    @Override
    public String getName() {
        return query.getCorrelation();
    }

    protected void runPreprocessors() {
        if (this.preprocessors == null || this.preprocessors.isEmpty()) {
            Logger.debug(logTag, "NO feature preprocessor :%s", getName());
            return;
        }
        // Preprocessors run in list order on the same currentData, so each sees the changes of the
        // one before.
        this.preprocessors.forEach(this::applyPreprocessor);
        Logger.debug(logTag, "Preprocess done : %s", this.getName());
    }

    protected void recordQueryTime() {
        query.updateLastGeneratingTime();
    }

    protected void queryData() {
        currentData = SeRecData.empty;
        // Exceptions from building SeRecData, such as a non-string cell, are not caught here.
        query.queryCorrelationData().ifPresent(this::setDataFromMap);
    }
}
