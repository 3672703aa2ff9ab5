package com.huawei.atom.decisionflow.abilities.contentsensor;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * ContentSensor Class for Suggestion
 *
 * @ClassName: ContentSensor
 */
@DecisionflowImportable
public class ContentSensor {
    private static final String TAG = "ContentSensor";
    private static final String SCENARIO_DATA_ID_URI = "content://com.huawei.contentsensor"
            + ".DataUploadProvider/ScenarioData";

    /**
     * 场景数据落盘接口, 已废弃, 仅记录调试日志
     *
     * @param scenarioName      场景名
     * @param scenarioData      场景名对应的数据
     * @param scenarioType      scenarioType
     * @param scenarioTimeStamp scenarioTimeStamp
     */
    @DecisionflowImportable
    public static void insertScenarioData(String scenarioName, String scenarioData, int scenarioType,
            Long scenarioTimeStamp) {
        // Arguments are ignored; only a debug line is written, and nothing is stored.
        Logger.debug(TAG, "Called scenario log but deprecated");
    }
}
