/*
 * Decides whether a request should run on a device other than the one it came from, by comparing
 * the source device formation with device-type slots from NLU. isAllSceneDevice reads the
 * formation from the request and treats the speaker skill distribution scene as cross-device at
 * once. Otherwise it drops IoT-provider candidates and asks isCrossDevice about each remaining
 * candidate's slots. isCrossDevice finds the device-type slots and asks isLocalDevice whether each
 * normalized value names the current device. isLocalDevice relies on a DeviceStatus-to-NLU mapping
 * that isDeviceSlotEqualsSrcDevice also uses.
 */
package com.huawei.decision.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.NluMappingDeviceInfo;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.VarsConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class DeviceDecisionUtils {
    private static final String VIDEO_DEVICE_TYPE_SLOT_NAME = "videoDeviceType";

    private static final String MUSIC_DEVICE_TYPE_SLOT_NAME = "musicDeviceType";

    private static final String VOICE_DEVICE_TYPE_SLOT_NAME = "voiceDeviceType";

    private DeviceDecisionUtils() {
    }

    /**
     * 设备类型槽位名
     *
     * @return Set<String>
     */
    private static Set<String> getDeviceTypeNameSet() {
        // Built anew on each call; a slot with any of these four names can mark a request as
        // cross-device.
        return new HashSet<>(Arrays.asList(VIDEO_DEVICE_TYPE_SLOT_NAME, MUSIC_DEVICE_TYPE_SLOT_NAME,
                VOICE_DEVICE_TYPE_SLOT_NAME, "deviceType"));
    }

    /**
     * 判断设备是否为跨端场景
     *
     * @param intent    用户意图
     * @param varsConfig 全局变量
     * @return 是否为跨端场景
     */
    public static boolean isAllSceneDevice(RequestIntent intent, VarsConfig varsConfig) {
        if (intent == null) {
            return false;
        }
        // A missing device or formation becomes an empty string and gives false, so a request
        // without a formation is never treated as cross-device.
        final String deviceType = Optional.of(intent)
                .map(RequestIntent::getDevice)
                .map(RequestIntent.Device::getDeviceFormation)
                .orElse("");
        if (TextUtils.isEmpty(deviceType)) {
            return false;
        }
        // 音箱技能分发场景整个都走跨端
        if (isSpeakerSkillDistScene(varsConfig, deviceType)) {
            return true;
        }
        final List<Candidate> candidateList = intent.getCandidates();
        if (CollectionUtils.isEmpty(candidateList)) {
            return false;
        }
        // IoT-provider candidates are left out of the slot check; if nothing else remains, the
        // request counts as local.
        final List<Candidate> candidates = candidateList.stream()
                .filter(candidate -> !IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        for (Candidate candidate : candidates) {
            final JsonArray currentSlotValues = candidate.getCurrentSlotValues();
            if (currentSlotValues != null && !currentSlotValues.isJsonNull() && isCrossDevice(deviceType,
                    currentSlotValues)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备槽位是否为跨端场景
     *
     * @param deviceType    当前端名称
     * @param slotValueList 当前端槽位信息
     * @return 目标槽位与当前端是否匹配
     */
    public static boolean isCrossDevice(String deviceType, JsonArray slotValueList) {
        if (TextUtils.isEmpty(deviceType) || slotValueList == null) {
            return false;
        }
        for (JsonElement slotValue : slotValueList) {
            if (slotValue.isJsonNull() || !slotValue.isJsonObject()) {
                continue;
            }
            final JsonObject jsonSlotValueObject = slotValue.getAsJsonObject();
            final String slotName = SlotUtils.getSlotName(jsonSlotValueObject);
            // The first device-type slot found to be non-local decides the result. A slot that
            // names the current device, or whose normalized value is empty, is skipped. Example:
            // on a speaker, a deviceType slot holding the TV's NLU type makes the mapping return
            // false, so this returns true.
            if (getDeviceTypeNameSet().contains(slotName)) {
                final String slotValueInfo = SlotUtils.getNormalValue(jsonSlotValueObject);
                if (isLocalDevice(deviceType, slotValueInfo)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备槽位是否为本端场景
     *
     * @param deviceType     端形态信息
     * @param srcDeviceType  源端信息
     * @return 端形态是否与槽位所传的信息相对应
     */
    public static boolean isDeviceSlotEqualsSrcDevice(String deviceType, String srcDeviceType) {
        // Unlike isLocalDevice, an empty argument here gives false, so a missing slot value is
        // never reported as equal to the source device.
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(srcDeviceType)) {
            return false;
        }
        return isNluMappingEqualsSrcDevice(deviceType, srcDeviceType);
    }

    /**
     * 判断是否是在当前端形态设备(NLU源端设备格式)执行
     *
     * @param deviceType    当前端名称
     * @param slotValueInfo 当前端槽位信息
     * @return 目标槽位与当前端是否匹配
     */
    private static boolean isLocalDevice(String deviceType, String slotValueInfo) {
        // Empty values count as local, so a slot without a usable value cannot trigger
        // cross-device handling.
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(slotValueInfo)) {
            return true;
        }
        // A speaker receiving a slot that names the phone still counts as local, although the
        // general mapping below would reject that pair.
        if (isSpeakerLocalDevice(deviceType, slotValueInfo)) {
            return true;
        }
        return isNluMappingEqualsSrcDevice(deviceType, slotValueInfo);
    }

    /**
     * 端形态信息和NLU映射端形态格式是否对应
     *
     * @param deviceType     端形态信息
     * @param srcDeviceType  源端信息
     * @return 端形态是否与槽位所传的信息相对应
     */
    private static boolean isNluMappingEqualsSrcDevice(String deviceType, String srcDeviceType) {
        // Each listed status maps to one NLU device type, with STATUS_HD and STATUS_HD_SPEAKER
        // both mapping to TV. Any other status falls to default and counts as a match, so for such
        // a device a slot never reads as cross-device.
        final DeviceStatus status = DeviceStatus.getDeviceType(deviceType);
        switch (status) {
            case STATUS_PHONE:
                return NluMappingDeviceInfo.PHONE.getDeviceType().equals(srcDeviceType);
            case STATUS_SPEAKER:
                return NluMappingDeviceInfo.SPEAKER.getDeviceType().equals(srcDeviceType);
            case STATUS_INTELLIGENT_WATCH:
                return NluMappingDeviceInfo.INTELLIGENT_WATCH.getDeviceType().equals(srcDeviceType);
            case STATUS_SPORT_WATCH:
                return NluMappingDeviceInfo.SPORTS_WATCH.getDeviceType().equals(srcDeviceType);
            case STATUS_HICAR:
                return NluMappingDeviceInfo.CAR.getDeviceType().equals(srcDeviceType);
            case STATUS_PAD:
                return NluMappingDeviceInfo.TABLET.getDeviceType().equals(srcDeviceType);
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
                return NluMappingDeviceInfo.TV.getDeviceType().equals(srcDeviceType);
            case STATUS_MOBILE_TV:
                return NluMappingDeviceInfo.MOBILE_TV.getDeviceType().equals(srcDeviceType);
            case STATUS_SMART_BOX_HOME:
                return NluMappingDeviceInfo.SMART_BOX_HOME.getDeviceType().equals(srcDeviceType);
            case STATUS_SMART_BOX_TRAVEL:
                return NluMappingDeviceInfo.SMART_BOX_TRAVEL.getDeviceType().equals(srcDeviceType);
            case STATUS_SMART_DESK_LAMP:
                return NluMappingDeviceInfo.SMART_DESK_LAMP.getDeviceType().equals(srcDeviceType);
            case STATUS_PORTABLE_SMART_SCREEN:
                return NluMappingDeviceInfo.PORTABLE_SMART_SCREEN.getDeviceType().equals(srcDeviceType);
            case STATUS_HOME_PANEL:
                return NluMappingDeviceInfo.HOME_PANEL.getDeviceType().equals(srcDeviceType);
            default:
                return true;
        }
    }

    private static boolean isSpeakerLocalDevice(String deviceType, String slotValueInfo) {
        return DeviceStatus.STATUS_SPEAKER.getDeviceFormation().equals(deviceType)
                && NluMappingDeviceInfo.PHONE.getDeviceType().equals(slotValueInfo);
    }

    /**
     * 音箱技能分发配置点判读
     *
     * @param varsConfig 全局变量
     * @param deviceType 当前端名称
     * @return 配置点情况
     */
    private static boolean isSpeakerSkillDistScene(VarsConfig varsConfig, String deviceType) {
        // Only the speaker formation can be in this scene; a null varsConfig gives false.
        if (!DeviceStatus.STATUS_SPEAKER.getDeviceFormation().equals(deviceType)) {
            return false;
        }
        return Optional.ofNullable(varsConfig)
                .map(VarsConfig::isSpeakerSkillDistScene)
                .orElse(Boolean.FALSE);
    }
}
