/*
 * On home panel, speaker and HD devices, drops common indoor-temperature candidates when a
 * smart-home indoor-temperature candidate is also present. The device type comes from the context,
 * and both intent sets come from SmartHomeClashIntentUtils. Removal happens in place. On any other
 * device, or when the list lacks either group, the list is returned unchanged.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.util.SmartHomeClashIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居屏调温枢纽规则:
 * 在家居屏、音箱和智慧屏上存在智能家居调温意图时，剔除通用调温意图
 */
public class SmartHomeIndoorTemperatureSceneRule implements SelectOperation<Candidate> {
    /**
     * Compares the context device type with the three device formations by exact string equality;
     * the list is rebuilt on each call.
     */
    private boolean isIndoorTemperatureDevice(Map<String,Object> intentCtx) {
        return Arrays.asList(
                DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation(),
                DeviceStatus.STATUS_SPEAKER.getDeviceFormation(),
                DeviceStatus.STATUS_HD.getDeviceFormation())
                .contains(VarsUtils.getDeviceType(intentCtx));
    }

    private static boolean isSmartHomeIndoorTemperatureIntent(Candidate candidate) {
        return SmartHomeClashIntentUtils.getSmartHomeIndoorTemperatureIntents().contains(candidate.getIntentId());
    }

    private static boolean isCommonIndoorTemperatureIntent(Candidate candidate) {
        return SmartHomeClashIntentUtils.getCommonIndoorTemperatureIntents().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }
        // The device gate runs before any scan, so on other devices both temperature groups
        // survive.
        if (!isIndoorTemperatureDevice(intentCtx)) {
            return currentResult;
        }

        List<Candidate> smartHomeIndoorTemperatureList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeIndoorTemperatureSceneRule::isSmartHomeIndoorTemperatureIntent)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(smartHomeIndoorTemperatureList)) {
            return currentResult;
        }

        List<Candidate> commonIndoorTemperatureList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeIndoorTemperatureSceneRule::isCommonIndoorTemperatureIntent)
                .collect(Collectors.toList());
        // Both groups are needed; common temperature candidates on their own are kept.
        if(CollectionUtils.isEmpty(commonIndoorTemperatureList)){
            return currentResult;
        }
        // A candidate whose intent id appears in both sets is also in this list, so it is removed
        // too. The caller's list must allow removal.
        currentResult.removeAll(commonIndoorTemperatureList);
        return currentResult;
    }
}
