/*
 * Flow-importable entry that returns the payload string of a fresh predicting-data build. Each
 * call creates a new ServiceUsageInfoGenerator and calls buildPredictingData, which bypasses the
 * base-class cache, so results are not reused between calls.
 */
package com.huawei.agent.generatedata;

import com.huawei.agent.generatedata.correlation.ServiceUsageInfoGenerator;
import com.huawei.agent.generatedata.dataupload.data.SeRecPredictingData;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class PredictingDataQueryHelper {
    private static final String TAG = "PredictingDataQueryManager";

    /**
     * 查询预测数据
     */
    @DecisionflowImportable
    public static String queryPredictingData() {
        Logger.debug(TAG, "predicting data query start");
        ServiceUsageInfoGenerator serviceUsageInfoGenerator = new ServiceUsageInfoGenerator();
        SeRecPredictingData seRecPredictingData = serviceUsageInfoGenerator.buildPredictingData();
        return seRecPredictingData.getPayload();
    }
}
