/*
 * On devices the context marks as supporting car control, settles a clash between smart-home and
 * car-control sub-domain candidates. A room or space slot on the smart-home side removes car
 * control; otherwise the smart-home candidates are removed. Both groups are matched by sub-domain
 * id rather than intent id, and removal is in place.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.SmartHomeClashIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居和车控枢纽
 * 支持车控的设备上，智能家居意图带房间或空间名词时剔除车控意图，否则剔除智能家居意图
 */
public class SmartHomeWithCarControlRule implements SelectOperation<Candidate> {

    private static boolean isSmartHomeDomain(Candidate candidate) {
        return IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isCarControlDomain(Candidate candidate) {
        return IntentionDomain.CAR_CAR_CONTROL.getSubDomainId().equals(candidate.getSubDomainId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }
        // 不支持车控的设备不处理
        if (!VarsUtils.isSupportCarControlDevice(intentCtx)) {
            return currentResult;
        }

        // This scan applies no null filter, so every element must be non-null.
        List<Candidate> smartHomeCandidates = currentResult.stream()
            .filter(SmartHomeWithCarControlRule::isSmartHomeDomain)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeCandidates)) {
            return currentResult;
        }

        List<Candidate> carControlCandidates = currentResult.stream()
            .filter(SmartHomeWithCarControlRule::isCarControlDomain)
            .collect(Collectors.toList());
        // Both groups must be present; otherwise the list is returned unchanged.
        if (CollectionUtils.isEmpty(carControlCandidates)) {
            return currentResult;
        }
        // Without a room or space slot the car-control side wins, which is the opposite fallback
        // to SmartHomeCarControlOptimize.
        if (SmartHomeClashIntentUtils.isSmartHomeCarryRoomOrSpaceSlot(smartHomeCandidates,intentCtx)) {
            currentResult.removeAll(carControlCandidates);
        } else {
            currentResult.removeAll(smartHomeCandidates);
        }
        return currentResult;
    }

}
