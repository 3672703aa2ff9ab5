/*
 * Arbitrates between smart-home intents and common device intents, whose id lists come from
 * SmartHomeClashIntentUtils using the context. apply intersects both lists with the intents
 * present, pulls both matching groups out of the list, then appends one group back. The decision
 * reads the deviceType slot of the first common candidate. When its category is ONE,
 * chooseCandidates compares the target device's category with the requesting device's; otherwise
 * hasCrossDeviceOrRoomSlot looks for a cross-device or room/space slot. Because the winners are
 * re-added with addAll, they end up at the end of the list.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceCategoryValue;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.DeviceStatusCategory;
import com.huawei.decision.intention.data.NluMappingDeviceInfo;
import com.huawei.decision.util.DeviceDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.SmartHomeClashIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 作用: 设备能力存在能力冲突时走其他能力进行匹配
 */
public class SmartHomeDecisionRule implements SelectOperation<Candidate> {
    /**
     * Receives currentResult with both groups already removed and appends exactly one of them.
     * normalValue is mapped to a device formation and then to a category. If that category's first
     * level differs from the requesting device's, or the smart-home side carries a room or space
     * slot, the smart-home group is appended; otherwise the common group is appended. For example,
     * a normalValue that maps to SPEAKER on a requesting device of another first-level category
     * keeps the smart-home group.
     */
    private List<Candidate> chooseCandidates(List<Candidate> currentResult, String normalValue,
        List<Candidate> commonDeviceCandidate, List<Candidate> smartHomeDeviceCandidate,
        Map<String, Object> intentCtx) {
        // 通过决策逻辑选择剔除公共设备或者是智能家居设备
        String devicestatusFormation = getDeviceStatusFormation(normalValue);
        DeviceStatusCategory deviceType = DeviceStatusCategory.getDeviceType(devicestatusFormation);
        // 目标设备与当前设备类别不同或者带房间、空间名词时保留智能家居意图
        if (!DeviceStatusCategory.getDeviceType(VarsUtils.getDeviceType(intentCtx)).getOneCategory().equals(deviceType.getOneCategory()) || SmartHomeClashIntentUtils.isSmartHomeCarryRoomOrSpaceSlot(
            smartHomeDeviceCandidate,intentCtx)) {
            currentResult.addAll(smartHomeDeviceCandidate);
        } else {
            currentResult.addAll(commonDeviceCandidate);
        }
        return currentResult;
    }

    /**
     * 判断候选意图是否涉及跨设备或者带房间、空间名词
     *
     * @param candidate 候选意图信息
     * @param deviceType 设备类型
     * @return 是否涉及跨设备或者带房间、空间名词
     */
    private boolean hasCrossDeviceOrRoomSlot(Candidate candidate, String deviceType) {
        // A null candidate, or one without current slot values, yields false.
        JsonArray slotValues = Optional.ofNullable(candidate).map(Candidate::getCurrentSlotValues).orElse(null);
        if (Objects.isNull(slotValues)) {
            return false;
        }
        for (JsonElement jsonElement : slotValues) {
            // Only JSON-object slots are inspected; JSON nulls and non-object elements are
            // skipped.
            if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }
            JsonObject slot = jsonElement.getAsJsonObject();
            String normalValue = SlotUtils.getNormalValue(slot);
            // 目标设备为手机或平板时不走智能家居
            if (NluMappingDeviceInfo.PHONE.getDeviceType().equals(normalValue) || NluMappingDeviceInfo.TABLET.getDeviceType().equals(normalValue)) {
                // break ends the scan and the method returns false, so slots after a phone or
                // tablet value are never checked. A room, space or cross-device slot earlier in
                // the array has already returned true before this point, so slot order matters.
                break;
            }
            String slotName = SlotUtils.getSlotName(slot);
            // A deviceType slot counts only when DeviceDecisionUtils reports a cross-device case
            // for the requesting device type, checked against the whole slot array.
            if ("deviceType".equals(slotName) && DeviceDecisionUtils.isCrossDevice(deviceType,
                slotValues)) {
                return true;
            }
            // Room and space slots return true whatever the device type.
            if ("roomType".equals(slotName) || "spaceType".equals(slotName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only speaker, mobile TV, intelligent watch and sports watch map to a formation; every other
     * device type gives an empty string.
     */
    private static String getDeviceStatusFormation(String normalValue) {
        NluMappingDeviceInfo deviceType = NluMappingDeviceInfo.getDeviceType(normalValue);
        switch (deviceType) {
            case SPEAKER:
                return DeviceStatus.STATUS_SPEAKER.getDeviceFormation();
            case MOBILE_TV:
                return DeviceStatus.STATUS_MOBILE_TV.getDeviceFormation();
            case INTELLIGENT_WATCH:
                return DeviceStatus.STATUS_INTELLIGENT_WATCH.getDeviceFormation();
            case SPORTS_WATCH:
                return DeviceStatus.STATUS_SPORT_WATCH.getDeviceFormation();
            default:
                return "";
        }
    }

    /**
     * Same test as isInSmartHomeIntents; the list argument decides which group is matched.
     */
    private static boolean isInCommonIntents(List<String> intentIds, Candidate candidate) {
        return intentIds.contains(candidate.getIntentId());
    }

    private static boolean isInSmartHomeIntents(List<String> intentIds, Candidate candidate) {
        return intentIds.contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        // Unlike the other rules, an empty or null input yields an empty list rather than the
        // input itself.
        if (CollectionUtils.isEmpty(currentResult)) {
            return Collections.emptyList();
        }
        if (MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }
        // map(Candidate::getIntentId) has no null filter, so every element must be non-null.
        List<String> intentIds =
            currentResult.stream().map(Candidate::getIntentId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(intentIds)) {
            return currentResult;
        }
        // 获取智能家居意图集合
        List<String> smartHomeIntentList = SmartHomeClashIntentUtils.getSmartHomeIntents(intentCtx);
        // retainAll narrows the smart-home ids from the context to those actually present among
        // the candidates.
        smartHomeIntentList.retainAll(intentIds);
        if (CollectionUtils.isEmpty(smartHomeIntentList)) {
            return currentResult;
        }
        List<String> commonIntentList = SmartHomeClashIntentUtils.getCommonIntents(intentCtx);
        commonIntentList.retainAll(intentIds);
        if (CollectionUtils.isEmpty(commonIntentList)) {
            return currentResult;
        }
        // A candidate whose intent id is in both lists lands in both groups. It is removed once
        // and re-added only if its group wins.
        List<Candidate> commonDeviceCandidate = currentResult.stream()
            .filter(candidate -> isInCommonIntents(commonIntentList, candidate))
            .collect(Collectors.toList());
        List<Candidate> smartHomeDeviceCandidate = currentResult.stream()
            .filter(candidate -> isInSmartHomeIntents(smartHomeIntentList, candidate))
            .collect(Collectors.toList());
        // Both groups are taken out first, so that the branches below append exactly one of them
        // back.
        currentResult.removeAll(commonDeviceCandidate);
        currentResult.removeAll(smartHomeDeviceCandidate);
        if (CollectionUtils.isEmpty(commonDeviceCandidate)) {
            return currentResult;
        }
        // Only the first common candidate is consulted. Its deviceType slot supplies the category
        // and normalValue that drive the branch.
        String deviceStatusFormation = SlotUtils.getSlotPropertyBySlotName(commonDeviceCandidate.get(0),
            "deviceType", "category");
        String normalValue = SlotUtils.getSlotPropertyBySlotName(commonDeviceCandidate.get(0),
            "deviceType", "normalValue");
        // The requesting device's type from the context, used by the cross-device check.
        String deviceType = VarsUtils.getDeviceType(intentCtx);
        // 设备名词类别为ONE时按设备形态选择保留的意图
        if (DeviceCategoryValue.ONE.getCategoryValue().equals(deviceStatusFormation)) {
            return chooseCandidates(currentResult, normalValue, commonDeviceCandidate, smartHomeDeviceCandidate,
                intentCtx);
        }
        // 如果涉及到跨设备控制或者带房间、空间名词，则选择智能家居意图
        else if (hasCrossDeviceOrRoomSlot(commonDeviceCandidate.get(0), deviceType)) {
            currentResult.addAll(smartHomeDeviceCandidate);
        }
        // 否则保留公共设备意图
        else {
            currentResult.addAll(commonDeviceCandidate);
        }
        return currentResult;
    }
}
