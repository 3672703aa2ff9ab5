/*
 * Describes the training data uploaded under the label service_dislike_info, requested from the v2
 * correlation of the same name with data type trainingData. Its three preprocessors are listed in
 * this order: a three-field allow list, MergeFeedbackProcessor, and a trigger constant equal to
 * the one PoiSwitchInfoGenerator appends. The order is returned as a TrainingDataOrder and is
 * cached by the base class after the first build.
 */
package com.huawei.agent.generatedata.correlation;

import com.huawei.agent.generatedata.DataGenerator;
import com.huawei.agent.generatedata.dataupload.DataOrder;
import com.huawei.agent.generatedata.dataupload.TrainingDataOrder;
import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.AppendTriggerConstantProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.MergeFeedbackProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ShortMemoryAllowListProcessor;
import com.huawei.common.util.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * 服务反馈数据生成
 */
public class ServiceFeedbackInfoGenerator extends DataGenerator {
    private static final String TAG = "ServiceFeedbackInfoGenerator";

    @Override
    public String getLabelName() {
        return "service_dislike_info";
    }

    @Override
    public DataOrder createDataOrder() {
        Logger.debug(TAG, "init training data order");
        List<String> allowList = Arrays.asList("timeStamp", "serviceName", "serviceSource");
        // MergeFeedbackProcessor takes serviceName and serviceSource as its inputs and names
        // timeStamp and serviceNames as its outputs; serviceNames is not among the three allowed
        // fields above.
        List<IFeaturePreprocessor> preprocessors = Arrays
                .asList(new ShortMemoryAllowListProcessor(allowList),
                        new MergeFeedbackProcessor(Arrays.asList("serviceName", "serviceSource"),
                                Arrays.asList("timeStamp", "serviceNames")),
                        new AppendTriggerConstantProcessor("xiaoYiImprovePlan"));
        CorrelationParam param = CorrelationParam.builder()
                .correlationHeader("v2/get_correlation").correlation("service_dislike_info")
                .dataType("trainingData").build();
        return new TrainingDataOrder(param, preprocessors);
    }
}
