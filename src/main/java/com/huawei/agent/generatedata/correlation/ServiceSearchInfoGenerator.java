/*
 * Describes search training data uploaded under the label search_info, taken from the v2
 * correlation search_usage_info with data type trainingData. Only two preprocessors are used: a
 * 21-field allow list and a trigger constant that differs from the one appended by
 * PoiSwitchInfoGenerator and ServiceFeedbackInfoGenerator.
 */
package com.huawei.agent.generatedata.correlation;

import com.huawei.agent.generatedata.DataGenerator;
import com.huawei.agent.generatedata.dataupload.DataOrder;
import com.huawei.agent.generatedata.dataupload.TrainingDataOrder;
import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.AppendTriggerConstantProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ShortMemoryAllowListProcessor;
import com.huawei.common.util.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * ServiceSearchInfo数据生成
 */
public class ServiceSearchInfoGenerator extends DataGenerator {
    private static final String TAG = "ServiceSearchInfoGenerator";

    @Override
    public String getLabelName() {
        return "search_info";
    }

    @Override
    public DataOrder createDataOrder() {
        Logger.debug(TAG, "init training data order");
        // No SetValueBlankProcessor follows, so semanticPlace and the location fields from
        // longitude to district are not passed to any blanking step here, unlike in
        // ServiceUsageInfoGenerator when the location switch is off.
        List<String> allowList = Arrays.asList("timeStamp", "searchWord", "serviceUsage", "serviceExposure",
                "serviceSource", "motionState", "sceneIds", "connectedDeviceList", "wifiEnableState",
                "wifiConnectedState", "bluetoothEnableState", "bluetoothConnectedState", "powerConnectedState",
                "semanticPlace", "longitude", "latitude", "geodeticSystem", "country", "province", "city", "district");
        List<IFeaturePreprocessor> preprocessors = Arrays
                .asList(new ShortMemoryAllowListProcessor(allowList),
                        new AppendTriggerConstantProcessor("faCenterImprovePlan"));
        CorrelationParam param = CorrelationParam.builder()
                .correlationHeader("v2/get_correlation").correlation("search_usage_info")
                .dataType("trainingData").build();
        return new TrainingDataOrder(param, preprocessors);
    }
}
