/*
 * Settles a clash between camera-app candidates (open app, open camera, close app) and smart-home
 * switch on/off candidates by removing one group from the candidate list in place. apply first
 * checks that both groups exist and that an open/close-app candidate, if any, names a camera app
 * from vars. It then calls isCameraOperationAllowed, which reads the device slots of the first
 * smart-home switch candidate and checks them against name sets and a support flag from vars. When
 * that check passes, the switch candidates are dropped; otherwise the camera-app candidates are.
 */
package com.huawei.decision.intention.base.selectchain.camera;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotNameJudgmentsIntentListUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 处理关闭摄像头/打开摄像头意图和 开关设备意图的冲突，提前判断哪个意图优先选中
 */
public class OpenCloseCameraRule implements SelectOperation<Candidate> {
    /**
     * Only OPEN_APP and CLOSE_APP candidates are checked, so a list holding just OPEN_CAMERA
     * passes. Otherwise only the first such candidate's appName is looked up in the camera app
     * name set from vars.
     */
    private boolean isCameraAppNameMatched(List<Candidate> cameraCandidates, Map<String, Object> vars) {
        // 获取候选列表中的open_close_app模块
        List<Candidate> openCloseAppCandidates = cameraCandidates.stream()
                .filter(OpenCloseCameraRule::isOpenOrCloseAppIntent)
                .collect(Collectors.toList());
        // 如果不存在模块为open_close_app， 则直接跳过，本规则无需校验比较
        if (!CollectionUtils.isNotEmpty(openCloseAppCandidates)) {
            return true;
        }
        // 获取摄像头应用别名集合
        final Set<String> cameraAppNameSet = VarsUtils.getCameraAppNameSet(vars);
        // 则获取应用名称
        String candidateAppName = Optional.of(openCloseAppCandidates)
                .orElse(Collections.emptyList())
                .stream()
                .findFirst()
                .map(OpenCloseCameraRule::getAppName)
                .orElse("");
        return cameraAppNameSet.contains(candidateAppName);
    }

    /**
     * Either the device type or the device name matching the camera device set from vars is
     * enough. An empty set gives false whatever the names are.
     */
    private boolean isCameraDeviceNameMatched(String candidateDeploydeviceType, String candidateDevicename,
        Map<String, Object> vars) {
        // 如果摄像头的候选设备名称为空集合直接返回false
        Set<String> cameraDeviceNameSet = VarsUtils.getCameraDeviceNameSet(vars);
        if (CollectionUtils.isEmpty(cameraDeviceNameSet)) {
            return false;
        }
        // 如果设备名称匹配任意一个vars中注入确保摄像头支持的别名列表，返回true
        return cameraDeviceNameSet.contains(candidateDeploydeviceType)
            || cameraDeviceNameSet.contains(candidateDevicename);
    }

    /**
     * With no name extracted, the answer rests only on VarsUtils.isSupportCamera. With at least
     * one name, that name must also be in the camera device set. For example, a device name that
     * is absent from the set returns false before the support flag is read.
     */
    private boolean isSupportedCameraTarget(String candidateDeploydeviceType, String candidateDevicename,
        Map<String, Object> vars) {
        // 如果提取到了设备名称，但设备名不在支持的设备别名列表中，则判定其不是支持的摄像头设备
        if (!isBothNameEmpty(candidateDeploydeviceType, candidateDevicename)
            && !isCameraDeviceNameMatched(candidateDeploydeviceType, candidateDevicename, vars)) {
            return false;
        }
        // 判定当前用户是否支持该设备
        return VarsUtils.isSupportCamera(vars);
    }

    private boolean isBothNameEmpty(String candidateDeploydeviceType, String candidateDevicename) {
        return TextUtils.isEmpty(candidateDeploydeviceType) && TextUtils.isEmpty(candidateDevicename);
    }

    /**
     * apply passes the smart-home switch candidates here. The smart-home slot test scans every
     * candidate, but the device type and name come only from the first candidate. True means the
     * camera side wins. For example, a candidate with no smart-home slot and no device names, on a
     * user whose vars report camera support, gives hd false, supported true, and a result of true.
     */
    private boolean isCameraOperationAllowed(List<Candidate> openCameraCandidates, Map<String, Object> vars) {
        // 如果候选意图中包含智能家居服务，则判定为是对其他设备的开关操作，是需要保留的候选
        boolean hasSmartHomeSlot = Optional.ofNullable(openCameraCandidates)
                .orElse(Collections.emptyList())
                .stream()
                .anyMatch(OpenCloseCameraRule::hasSmartHomeSlot);
        String candidateDeploydeviceType = Optional.ofNullable(openCameraCandidates)
                .orElse(Collections.emptyList())
                .stream()
                .findFirst()
                .map(OpenCloseCameraRule::getDeviceType)
                .orElse("");
        String candidateDevicename = Optional.ofNullable(openCameraCandidates)
                .orElse(Collections.emptyList())
                .stream()
                .findFirst()
                .map(OpenCloseCameraRule::getDeviceName)
                .orElse("");
        boolean isHdDeviceNameMatched = isHdDeviceNameMatched(candidateDeploydeviceType, candidateDevicename, vars);
        boolean isSupportedCameraTarget = isSupportedCameraTarget(candidateDeploydeviceType, candidateDevicename, vars);
        return !hasSmartHomeSlot && (isHdDeviceNameMatched || isSupportedCameraTarget);
    }

    /**
     * Unlike isSupportedCameraTarget, this needs at least one extracted name. Both names are then
     * checked against the general HD name set from vars, and an empty set gives false.
     */
    private boolean isHdDeviceNameMatched(String candidateDeploydeviceType, String candidateDevicename,
        Map<String, Object> vars) {
        // 如果词典中没有提取到设备名称，则默认判定其不是支持的设备名称
        if (isBothNameEmpty(candidateDeploydeviceType, candidateDevicename)) {
            return false;
        }
        // 如果设备名称不在支持的设备通用别名列表中，则判定其不是支持的设备
        Set<String> cameraHdDeviceGeneralNameSet = VarsUtils.getCameraHdDeviceGeneralNameSet(vars);
        if (CollectionUtils.isEmpty(cameraHdDeviceGeneralNameSet)) {
            return false;
        }
        return cameraHdDeviceGeneralNameSet.contains(candidateDeploydeviceType)
            || cameraHdDeviceGeneralNameSet.contains(candidateDevicename);
    }

    /**
     * OPEN_CAMERA is left out here, so those candidates never go through the app name check.
     */
    private static boolean isOpenOrCloseAppIntent(Candidate candidate) {
        return Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId()) || Intention.CLOSE_APP
            .getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Reads the normalValue of the appName slot. If this returns null, Optional.map in
     * isCameraAppNameMatched yields empty and the empty-string default is used.
     */
    private static String getAppName(Candidate candidate) {
        return SlotUtils.getSlotPropertyBySlotName(candidate, "appName", "normalValue");
    }

    /**
     * A single candidate with any listed smart-home slot keeps the camera side from winning in
     * isCameraOperationAllowed.
     */
    private static boolean hasSmartHomeSlot(Candidate candidate) {
        return SlotUtils.isContainSlotName(candidate, SlotNameJudgmentsIntentListUtils.getSlotNameForSmartHomeList());
    }

    private static String getDeviceType(Candidate candidate) {
        return SlotUtils.getSlotPropertyBySlotName(candidate,
                "smarthome.devicetype",
                "normalValue");
    }

    private static String getDeviceName(Candidate candidate) {
        return SlotUtils.getSlotPropertyBySlotName(candidate,
                "smarthome.devicename",
                "normalValue");
    }

    /**
     * This is the camera side of the clash. When the smart-home side wins, every OPEN_APP,
     * OPEN_CAMERA and CLOSE_APP candidate is removed, whatever its app name.
     */
    private static boolean isCameraAppIntent(Candidate candidate) {
        return Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId()
                ) || Intention.OPEN_CAMERA.getIntentId().equals(candidate.getIntentId())
                || Intention.CLOSE_APP.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSmartHomeSwitchIntent(Candidate candidate) {
        return Intention.SMARTHOME_SWITCH_ON.getIntentId().equals(candidate.getIntentId())
                || Intention.SMARTHOME_SWITCH_OFF.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Mutates pathOfAllCandidate through removeAll and returns the same list. Each early return
     * leaves the list as it was.
     */
    @Override
    public List<Candidate> apply(List<Candidate> pathOfAllCandidate, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(pathOfAllCandidate) || MapUtils.isEmpty(vars)) {
            return pathOfAllCandidate;
        }
        // 1.如果候选中不存在“打开摄像头”意图，则不做筛选
        List<Candidate> openCameraCandidates = pathOfAllCandidate.stream()
                .filter(OpenCloseCameraRule::isCameraAppIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openCameraCandidates)) {
            return pathOfAllCandidate;
        }
        // 2. 如果候选意图中摄像头无法匹配到应用别名中，则直接跳过，本规则无需校验比较
        if (!isCameraAppNameMatched(openCameraCandidates, vars)) {
            return pathOfAllCandidate;
        }
        // 3. 如果候选意图列表中不包含“智能家居意图”，同样不做筛选
        List<Candidate> smartHomeSwitchCandidates = pathOfAllCandidate.stream()
                .filter(OpenCloseCameraRule::isSmartHomeSwitchIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeSwitchCandidates)) {
            return pathOfAllCandidate;
        }
        // removeAll matches by equals, so every element equal to a collected candidate goes,
        // duplicates included.
        if (isCameraOperationAllowed(smartHomeSwitchCandidates, vars)) {
            pathOfAllCandidate.removeAll(smartHomeSwitchCandidates);
        } else {
            pathOfAllCandidate.removeAll(openCameraCandidates);
        }
        return pathOfAllCandidate;
    }
}
