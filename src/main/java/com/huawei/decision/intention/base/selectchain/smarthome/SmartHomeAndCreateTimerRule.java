/*
 * Resolves a clash between smart-home sub-domain candidates and create-timer or create-alarm
 * candidates. When both kinds are present, apply keeps the smart-home side only if every
 * smart-home candidate carries a trigger-time slot plus a device-type or device-name slot.
 * Otherwise it keeps the timer/alarm side. The losing group is removed from the input list in
 * place.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.SlotUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居和创建定时器枢纽规则
 * 当意图是智能家居和创建定时器/创建闹钟的时候，如果名词为时间+设备，走智能家居意图，若不为时间+设备的形式，走创建定时器/创建闹钟意图
 *
 */
public class SmartHomeAndCreateTimerRule implements SelectOperation<Candidate> {

    /**
     * Smart-home candidates are picked by sub-domain id, not by intent id, so every intent in that
     * sub-domain takes part.
     */
    private static boolean isSmartHomeDomain(Candidate candidate) {
        return IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isCreateTimerOrAlarm(Candidate candidate) {
        return Intention.CREATE_TIMER.getIntentId().equals(candidate.getIntentId()) || Intention.CREATE_ALARM.getIntentId()
                .equals(candidate.getIntentId());
    }

    /**
     * Requires the trigger datetime slot and at least one of the two device slots. A device slot
     * alone, or a time slot alone, is not enough.
     */
    private static boolean hasTriggerTimeAndDeviceSlot(Candidate candidate) {
        return SlotUtils.isExistSlotName(candidate, "smarthome.trigger.datetime") && (SlotUtils.isExistSlotName(
                candidate, "smarthome.devicetype") || SlotUtils.isExistSlotName(candidate,
                "smarthome.devicename"));
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }

        List<Candidate> smartHomeIntentList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeAndCreateTimerRule::isSmartHomeDomain)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeIntentList)) {
            return currentResult;
        }
        List<Candidate> candidateList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeAndCreateTimerRule::isCreateTimerOrAlarm)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(candidateList)) {
            return currentResult;
        }

        // allMatch lets one weak candidate decide: with two smart-home candidates where only one
        // has both time and device slots, the result is false and all smart-home candidates are
        // removed. The list is non-empty here, so an empty stream's vacuous true cannot arise.
        boolean hastimeAndDevicePhrase = smartHomeIntentList.stream().allMatch(SmartHomeAndCreateTimerRule::hasTriggerTimeAndDeviceSlot);
        if (hastimeAndDevicePhrase) {
            currentResult.removeAll(candidateList);
        } else {
            currentResult.removeAll(smartHomeIntentList);
        }
        return currentResult;
    }

}
