/*
 * Describes the training data uploaded under the label poi_switch_info, although the correlation
 * it requests is poi_info. createDataOrder pairs a v2 correlation parameter of data type
 * trainingData with three preprocessors listed in a fixed order: a 15-field allow list, a
 * SetValueBlankProcessor for semanticPlace, and an appended trigger constant. The order is
 * returned as a TrainingDataOrder and is built only once per generator through the base-class
 * cache.
 */
package com.huawei.agent.generatedata.correlation;

import com.huawei.agent.generatedata.DataGenerator;
import com.huawei.agent.generatedata.dataupload.DataOrder;
import com.huawei.agent.generatedata.dataupload.TrainingDataOrder;
import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.AppendTriggerConstantProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.SetValueBlankProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ShortMemoryAllowListProcessor;
import com.huawei.common.util.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PoiSwitchInfo数据生成
 */
public class PoiSwitchInfoGenerator extends DataGenerator {
    private static final String TAG = "PoiSwitchInfoGenerator";

    @Override
    public String getLabelName() {
        return "poi_switch_info";
    }

    @Override
    public DataOrder createDataOrder() {
        Logger.debug(TAG, "init training data order");
        // semanticPlace is in this allow list and is also the only field given to the
        // SetValueBlankProcessor that follows, so it stays among the kept fields while its value
        // goes through that step.
        List<String> fieldsRemain = Arrays.asList("timeStamp", "state", "poiId", "brandId",
                "brandDomain", "brandSubdomain", "motionState", "sceneIds", "connectedDeviceList", "wifiEnableState",
                "wifiConnectedState", "bluetoothEnableState", "bluetoothConnectedState", "powerConnectedState",
                "semanticPlace");
        // Arrays.asList yields a fixed-size list, so no processor can be appended to this one
        // afterwards.
        List<IFeaturePreprocessor> preprocessors = Arrays
                .asList(new ShortMemoryAllowListProcessor(fieldsRemain),
                        new SetValueBlankProcessor(Collections.singletonList("semanticPlace")),
                        new AppendTriggerConstantProcessor("xiaoYiImprovePlan"));
        CorrelationParam param = CorrelationParam.builder()
                .correlationHeader("v2/get_correlation").correlation("poi_info")
                .dataType("trainingData").build();
        return new TrainingDataOrder(param, preprocessors);
    }
}
