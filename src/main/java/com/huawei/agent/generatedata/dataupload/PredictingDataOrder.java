/*
 * Produces prediction data by querying and then running the preprocessors, without recording a
 * generation time. The query window comes from the data type in the CorrelationParam, not from
 * this subclass.
 */
package com.huawei.agent.generatedata.dataupload;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.common.util.Logger;

import java.util.List;

/**
 * DataOrder including JOB 实现数据生成逻辑.
 *
 *
 */
public class PredictingDataOrder extends DataOrder {
    private static final String logTag2 = "PredictingDataOrder";

    public PredictingDataOrder(@NonNull CorrelationParam correlationParams,
                               List<IFeaturePreprocessor> preprocessors) {
        super(correlationParams, preprocessors);
    }

    @Override
    public SeRecData produceData() {
        Logger.debug(logTag2, "data producing...: %s", getName());
        // queryData resets currentData before querying, so a failed query leaves SeRecData.empty
        // rather than the previous result.
        queryData();
        if (currentData == null) {
            Logger.warn(logTag2, "no data");
            return SeRecData.empty;
        }
        // Runs even when the query returned no rows; preprocessors then see an empty table.
        runPreprocessors();
        return currentData;
    }
}
