/*
 * On speaker, HD, HD speaker, mobile TV and home panel devices, removes navigate candidates when a
 * smart-home scene candidate is also present. The device gate comes first, then the scene check,
 * then the navigate scan. Removal is in place, and any failed check returns the list unchanged.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居枢纽规则：
 * 在智能屏上忽略智能家居场景匹配到导航的意图
 */
public class SmartHomeSceneRule implements SelectOperation<Candidate> {
    /**
     * The device formations on which the rule applies. The list is rebuilt on every call and
     * compared with the context device type by exact equality.
     */
    private List<String> getSceneDeviceFormations() {
        return Arrays.asList(DeviceStatus.STATUS_SPEAKER.getDeviceFormation(),
                DeviceStatus.STATUS_HD.getDeviceFormation(),
                DeviceStatus.STATUS_HD_SPEAKER.getDeviceFormation(),
                DeviceStatus.STATUS_MOBILE_TV.getDeviceFormation(),
                DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation());
    }

    private static boolean isSmartHomeSceneIntent(Candidate candidate) {
        return Intention.SMARTHOME_SCENE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isNavigateIntent(Candidate candidate) {
        return Intention.NAVIGATE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }
        // On other device types, navigate survives even alongside a scene candidate.
        if (!getSceneDeviceFormations().contains(VarsUtils.getDeviceType(intentCtx))) {
            return currentResult;
        }

        List<Candidate> smartHomeSceneList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeSceneRule::isSmartHomeSceneIntent)
                .collect(Collectors.toList());
        // Without a scene candidate, navigate is never touched.
        if (CollectionUtils.isEmpty(smartHomeSceneList)) {
            return currentResult;
        }

        List<Candidate> navigateList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeSceneRule::isNavigateIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(navigateList)) {
            return currentResult;
        }

        // Only navigate candidates go and the scene candidate stays. The caller's list must allow
        // removal.
        currentResult.removeAll(navigateList);
        return currentResult;
    }
}
