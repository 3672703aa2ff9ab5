/*
 * Produces training data: queries the correlation, runs the preprocessors, then stores the query
 * end time so the next training query starts from it.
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
 */
public class TrainingDataOrder extends DataOrder {
    private static final String logTag3 = "TrainingDataOrder";

    public TrainingDataOrder(@NonNull CorrelationParam correlationParams,
                             List<IFeaturePreprocessor> preprocessors) {
        super(correlationParams, preprocessors);
    }

    @Override
    public SeRecData produceData() {
        Logger.debug(logTag3, "data producing...:%s", getName());
        queryData();
        Logger.debug(logTag3, "querySmCorrelationData...:%s", getName());
        if (currentData == null) {
            Logger.warn(logTag3, "no data");
            return SeRecData.empty;
        }
        // Runs before recordQueryTime, so an exception escaping a preprocessor leaves the stored
        // time unchanged and the same window is queried again next time.
        runPreprocessors();
        Logger.debug(logTag3, "processData...:%s", getName());
        /* 生成训练数据时记录本次生成的时间 */
        recordQueryTime();
        return currentData;
    }
}
