/*
 * Settles a clash between car-control candidates (sunroof and car-window open, close and set
 * intents) and smart-home switch on/off candidates. apply needs both kinds present, then decides
 * in a fixed priority. A room or space slot on the smart-home side removes car control. Otherwise,
 * a car-control candidate naming a vehicle from the context's specified-vehicle set removes the
 * smart-home candidates; failing both, car control is removed. Each branch edits the input list in
 * place and returns it.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.SmartHomeClashIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 车控意图与智能家居开关意图冲突时的枢纽规则
 */
public class SmartHomeCarControlOptimize implements SelectOperation<Candidate> {

    /**
     * Same membership test as isSmartHomeSwitchIntent; the id list passed in decides which group
     * is matched.
     */
    private static boolean isCarControlIntent(List<String> intents, Candidate candidate) {
        return intents.contains(candidate.getIntentId());
    }

    private static boolean isSmartHomeSwitchIntent(List<String> intents, Candidate candidate) {
        return intents.contains(candidate.getIntentId());
    }

    /**
     * Reads the normalValue property of the vehicle-name slot and checks whether the vehicle-name
     * set taken from intentCtx contains it.
     */
    private static boolean hasSpecifiedVehicleName(Map<String, Object> intentCtx, Candidate carControlCandidate) {
        Set<String> specifiedVehileNameSet = VarsUtils.getSpecifiedVehicleNameSet(intentCtx);
        String carName = SlotUtils.getSlotPropertyBySlotName(carControlCandidate, "smarthome.vehiclename",
                "normalValue");
        return specifiedVehileNameSet.contains(carName);
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }

        // 车控意图列表
        List<String> carControlIntentIds = Arrays.asList(Intention.OPEN_SUNROOF.getIntentId(),
                Intention.CLOSE_SUNROOF.getIntentId(), Intention.OPEN_CARWINDOW.getIntentId(),
                Intention.CLOSE_CARWINDOW.getIntentId(), Intention.SET_CARWINDOW_OPEN.getIntentId(),
                Intention.SET_CARWINDOW_CLOSE.getIntentId());
        // 智能家居开关意图列表
        List<String> smartHomeIntentIds = Arrays.asList(Intention.SMARTHOME_SWITCH_OFF.getIntentId(),
                Intention.SMARTHOME_SWITCH_ON.getIntentId());
        List<Candidate> carControlCandidates = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isCarControlIntent(carControlIntentIds, candidate))
                .collect(Collectors.toList());
        List<Candidate> smartHomeCandidates = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isSmartHomeSwitchIntent(smartHomeIntentIds, candidate))
                .collect(Collectors.toList());
        // Both groups must be non-empty for a clash to exist; otherwise the list is returned
        // unchanged.
        if (CollectionUtils.isEmpty(carControlCandidates) || CollectionUtils.isEmpty(smartHomeCandidates)) {
            return currentResult;
        }

        // 智能家居意图带房间或空间名词时剔除车控意图
        if (SmartHomeClashIntentUtils.isSmartHomeCarryRoomOrSpaceSlot(smartHomeCandidates, intentCtx)) {
            currentResult.removeAll(carControlCandidates);
            return currentResult;
        }

        // The room/space check runs first, so a room slot wins even when a specified vehicle is
        // named. anyMatch means one car-control candidate with a known vehicle name is enough.
        boolean hasSpecifiedVehicleName = carControlCandidates.stream()
                .anyMatch(candidate -> hasSpecifiedVehicleName(intentCtx, candidate));
        if (hasSpecifiedVehicleName) {
            currentResult.removeAll(smartHomeCandidates);
            return currentResult;
        }

        // When neither signal is present, the smart-home reading is kept and car control is
        // dropped.
        currentResult.removeAll(carControlCandidates);
        return currentResult;
    }
}
