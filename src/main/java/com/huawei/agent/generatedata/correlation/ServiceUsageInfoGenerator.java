/*
 * Builds service-usage data in two shapes from one shared list of 38 feature names.
 * createDataOrder returns a TrainingDataOrder on the v3 correlation service_usage_info_train and
 * is used through the cached getSeRecData path. buildPredictingData builds a PredictingDataOrder
 * on service_usage_info_predict, runs it through SeRecDataFactory directly, and wraps the request
 * data in a SeRecPredictingData. Each private create method returns a new preprocessor, so both
 * paths share definitions such as the union-pre split without sharing instances.
 */
package com.huawei.agent.generatedata.correlation;

import com.huawei.agent.generatedata.DataGenerator;
import com.huawei.agent.generatedata.dataupload.DataOrder;
import com.huawei.agent.generatedata.dataupload.PredictingDataOrder;
import com.huawei.agent.generatedata.dataupload.SeRecDataFactory;
import com.huawei.agent.generatedata.dataupload.TrainingDataOrder;
import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.data.SeRecPredictingData;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.EvaluationValueProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.FilterSourceProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.HiddenColumnProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.IFeaturePreprocessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ServiceUsageInfoTriggerProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ServiceUsageProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.SetUploadOrderProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.SetValueBlankProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.ShortMemoryAllowListProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.UnionPostServiceUsagesProcessor;
import com.huawei.agent.generatedata.dataupload.featurepreprocessor.UnionPreServiceUsagesProcessor;
import com.huawei.agent.generatedata.dataupload.util.NearlineCommonUtil;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * ServiceUsageInfo数据生成
 */
public class ServiceUsageInfoGenerator extends DataGenerator {
    private static final String TAG = "ServiceUsageInfoGenerator";
    /**
     * The same 38 names feed the allow-list processor of both paths. The raw unionPreServiceUsages
     * is listed here, but neither upload list includes it; both name its two split outputs
     * instead.
     */
    private final List<String> featureNames = Arrays.asList("timeStamp", "serviceUsage", "serviceExposure",
            "serviceSource", "motionState", "sceneIds", "connectedDeviceList", "wifiEnableState", "poiInfo",
            "wifiConnectedState", "bluetoothEnableState", "bluetoothConnectedState", "powerConnectedState",
            "semanticPlace", "longitude", "latitude", "geodeticSystem", "altitude", "country", "province", "city",
            "district", "cellId", "cellMCC", "cellMNC", "cellLAC", "cellRSSI", "wifiBSSID", "wifiLevel",
            "unionPreServiceUsages", "unionPostServiceUsages", "sessionId", "traceId", "recallReason", "recId",
            "recallServiceMap", "refreshResult", "dislikeService");

    private IFeaturePreprocessor createSourceFilterProcessor() {
        return new FilterSourceProcessor(Arrays.asList("serviceSource"));
    }

    private IFeaturePreprocessor createHiddenColumnProcessor() {
        return new HiddenColumnProcessor(Arrays.asList("semanticPlace"));
    }

    /**
     * Covers twelve location and cell fields; country, geodeticSystem and wifiLevel are not in
     * this list, so they are not given to this step even when the switch is off.
     */
    private IFeaturePreprocessor createLocationBlankProcessor() {
        return new SetValueBlankProcessor(
                Arrays.asList("longitude", "latitude", "altitude", "province", "city", "district", "cellId", "cellMCC",
                        "cellMNC", "cellLAC", "cellRSSI", "wifiBSSID"));
    }

    private IFeaturePreprocessor createEvaluationProcessor() {
        return new EvaluationValueProcessor();
    }

    private IFeaturePreprocessor createSemanticPlaceBlankProcessor() {
        return new SetValueBlankProcessor(Collections.singletonList("semanticPlace"));
    }

    private IFeaturePreprocessor createServiceUsageProcessor() {
        // serviceUsage is both the input and the output name, so the field keeps its name through
        // this step.
        return new ServiceUsageProcessor(Arrays.asList("serviceUsage"), Arrays.asList("serviceUsage"));
    }

    /**
     * Holds 27 names. Compared with the training list, it has no serviceUsage, serviceExposure,
     * serviceSource, semanticPlace or unionPostServiceUsages, and none of the session and recall
     * fields.
     */
    private IFeaturePreprocessor createPredictUploadOrderProcessor() {
        return new SetUploadOrderProcessor(
                Arrays.asList("timeStamp", "motionState", "sceneIds", "connectedDeviceList", "wifiEnableState",
                        "wifiConnectedState", "bluetoothEnableState", "bluetoothConnectedState", "powerConnectedState",
                        "longitude", "latitude", "geodeticSystem", "altitude", "country", "province", "city", "district",
                        "cellId", "cellMCC", "cellMNC", "cellLAC", "cellRSSI", "wifiBSSID", "wifiLevel",
                        "unionPreServiceUsages0_5", "unionPreServiceUsages5_20", "poiInfo"));
    }

    /**
     * Holds 39 names and ends with poiInfo, as the predicting list does; it includes the two
     * unionPreServiceUsages split fields instead of the raw one.
     */
    private IFeaturePreprocessor createTrainUploadOrderProcessor() {
        return new SetUploadOrderProcessor(
                Arrays.asList("timeStamp", "serviceUsage", "serviceExposure", "serviceSource", "motionState", "sceneIds",
                        "connectedDeviceList", "wifiEnableState", "wifiConnectedState", "bluetoothEnableState",
                        "bluetoothConnectedState", "powerConnectedState", "semanticPlace", "longitude", "latitude",
                        "geodeticSystem", "altitude", "country", "province", "city", "district", "cellId", "cellMCC",
                        "cellMNC", "cellLAC", "cellRSSI", "wifiBSSID", "wifiLevel", "unionPreServiceUsages0_5",
                        "unionPreServiceUsages5_20", "unionPostServiceUsages", "sessionId", "traceId", "recallReason",
                        "recId", "recallServiceMap", "refreshResult", "dislikeService", "poiInfo"));
    }

    private IFeaturePreprocessor createTriggerProcessor() {
        return new ServiceUsageInfoTriggerProcessor();
    }

    private IFeaturePreprocessor createUnionPostProcessor() {
        return new UnionPostServiceUsagesProcessor(Arrays.asList("unionPostServiceUsages"),
                Arrays.asList("unionPostServiceUsages"));
    }

    /**
     * Takes timeStamp and unionPreServiceUsages as inputs and outputs unionPreServiceUsages0_5 and
     * unionPreServiceUsages5_20, the names that both upload lists expect.
     */
    private IFeaturePreprocessor createUnionPreProcessor() {
        return new UnionPreServiceUsagesProcessor(Arrays.asList("timeStamp", "unionPreServiceUsages"),
                Arrays.asList("unionPreServiceUsages0_5", "unionPreServiceUsages5_20"));
    }

    @Override
    public String getLabelName() {
        return "service_info";
    }

    @Override
    public DataOrder createDataOrder() {
        Logger.debug(TAG, "init training data order");
        // An ArrayList rather than Arrays.asList, so the optional location step can be appended;
        // the capacity of 9 matches the fixed entries and grows to 10 when that step is added.
        List<IFeaturePreprocessor> preprocessors = new ArrayList<>(9);
        Collections.addAll(preprocessors,
                new ShortMemoryAllowListProcessor(this.featureNames),
                createSourceFilterProcessor(), createServiceUsageProcessor(), createUnionPreProcessor(),
                createUnionPostProcessor(), createEvaluationProcessor(), createSemanticPlaceBlankProcessor(),
                createTriggerProcessor(), createTrainUploadOrderProcessor());
        // When the location collection switch is off, the location blank step is appended last,
        // after the upload-order processor; when it is on, the order holds nine processors.
        if (!NearlineCommonUtil.isLocCollectSwitchOn()) {
            preprocessors.add(createLocationBlankProcessor());
        }
        CorrelationParam param = CorrelationParam.builder()
                .correlationHeader("v3/get_correlation").correlation("service_usage_info_train")
                .dataType("trainingData").build();
        return new TrainingDataOrder(param, preprocessors);
    }

    /**
     * Uses only four processors: there is no source filter, evaluation, trigger or location blank
     * step, whatever the location switch says, and semanticPlace goes to HiddenColumnProcessor
     * instead of a blank step. Because this path bypasses getSeRecData, dependencies added with
     * addDependency are ignored and nothing is cached.
     */
    public SeRecPredictingData buildPredictingData() {
        List<IFeaturePreprocessor> preprocessorList = Arrays.asList(
                new ShortMemoryAllowListProcessor(this.featureNames), createUnionPreProcessor(),
                createHiddenColumnProcessor(), createPredictUploadOrderProcessor());
        CorrelationParam param = CorrelationParam.builder()
                .correlationHeader("v3/get_correlation").correlation("service_usage_info_predict")
                .dataType("predictingData").build();
        PredictingDataOrder predictingDataOrder = new PredictingDataOrder(param, preprocessorList);
        // Produced directly from the factory singleton, so this path does not set the order field
        // inherited from DataGenerator.
        SeRecData seRecData = SeRecDataFactory.getInstance().produceData(predictingDataOrder);
        SeRecPredictingData seRecPredictingData = new SeRecPredictingData();
        seRecPredictingData.setPayload(seRecData.getRequestData());
        Logger.debug(TAG, "predict fusion data: %s ", seRecData.getRequestData());
        // Logs 0 instead of failing when the request data is null; a 1200-character payload, for
        // example, logs 1200.
        Logger.info(TAG, "predict fusion data length: %d",
                Optional.ofNullable(seRecData.getRequestData()).map(String::length).orElse(0));
        return seRecPredictingData;
    }
}
