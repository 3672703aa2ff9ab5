/*
 * Builds the lists of intent ids that conflict between general device control and smart-home
 * control, and checks whether smart-home candidates carry room, zone, space, device-name or
 * device-type slots. Each list getter creates a new ArrayList through an anonymous subclass with
 * an instance initializer, so each caller gets an independent, mutable list in a fixed insertion
 * order. The two getters that take vars add light-related intents only when VarsUtils reports the
 * device as a speaker. The slot checks delegate name and property lookups to SlotUtils and keyword
 * lookup to VarsUtils.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * SmartHomeClashIntentUtils
 */
public final class SmartHomeClashIntentUtils {
    private SmartHomeClashIntentUtils() {
    }

    /**
     * getCommonIndoorTemperatureIntents
     *
     * @return 音箱、手机偏好排序的有冲突的泛智能家居意图
     */
    public static List<String> getCommonIndoorTemperatureIntents() {
        // Capacity 3 matches the three ids added; a new list is built on every call, so changes
        // made by one caller are not seen by another.
        List<String> idList = new ArrayList<String>(3) {
            {
                // 查询天气
                add(Intention.CHECK_AQI.getIntentId());
                add(Intention.CHECK_HUMIDITY.getIntentId());
                add(Intention.CHECK_TEMPERATURE.getIntentId());
            }
        };
        return idList;
    }

    /**
     * getCommonIntents
     *
     * @param vars 变量
     * @return 音箱、手机、智能家居偏好排序的有冲突的泛智能家居意图
     */
    public static List<String> getCommonIntents(Map<String, Object> vars) {
        // Capacity 18 covers the 15 ids always added plus the 3 light ids added for a speaker
        // device; without a speaker the list holds 15 ids.
        List<String> idList = new ArrayList<String>(18) {
            {
                // 设备屏幕亮度
                add(Intention.TURN_DOWN_LUMINANCE.getIntentId());
                add(Intention.SET_LUMINANCE.getIntentId());

                // 查询天气
                add(Intention.CHECK_AQI.getIntentId());
                add(Intention.CHECK_HUMIDITY.getIntentId());
                add(Intention.CHECK_TEMPERATURE.getIntentId());
                add(Intention.TURN_UP_LUMINANCE.getIntentId());

                // 关机
                add(Intention.SHUTDOWN.getIntentId());
                add(Intention.BOOT.getIntentId());
                // 设备静音
                add(Intention.QUIET_VOLUME.getIntentId());
                add(Intention.UNMUTE.getIntentId());

                // 设备音量
                add(Intention.SET_VOLUME.getIntentId());
                add(Intention.TURN_UP_VOLUME.getIntentId());
                add(Intention.TURN_DOWN_VOLUME.getIntentId());
                add(Intention.TURN_ON_QUIET_MODE.getIntentId());
                add(Intention.TURN_OFF_QUIET_MODE.getIntentId());

                // 新增有音箱的灯意图，包含独有音箱灯的名称
                if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_SPEAKER)) {
                    add(Intention.TURN_ON_LIGHT.getIntentId());
                    add(Intention.TURN_OFF_LIGHT.getIntentId());
                    add(Intention.SET_COLOR.getIntentId());
                }
            }
        };
        return idList;
    }

    /**
     * getSmartHomeIndoorTemperatureIntents
     *
     * @return 音箱、手机偏好排序的有冲突的泛智能家居意图
     */
    public static List<String> getSmartHomeIndoorTemperatureIntents() {
        // Capacity 4 equals the number of ids added.
        List<String> idList = new ArrayList<String>(4) {
            {
                add(Intention.SMARTHOME_GET_AIQ.getIntentId());
                add(Intention.SMARTHOME_GET_HUMIDITY.getIntentId());
                add(Intention.SMARTHOME_GET_TEMP.getIntentId());
                add(Intention.SMARTHOME_GET_PM25.getIntentId());
            }
        };
        return idList;
    }

    /**
     * getSmartHomeIntents
     *
     * @param vars 变量
     * @return 音箱、手机、智能家居、X1偏好排序的有冲突的泛智能家居意图
     */
    public static List<String> getSmartHomeIntents(Map<String, Object> vars) {
        // Capacity 15 is the 14 ids always added plus SMARTHOME_SET_COLOR for a speaker device.
        List<String> idList = new ArrayList<String>(15) {
            {
                // 变暗亮
                add(Intention.SMARTHOME_TURN_DARKER.getIntentId());
                add(Intention.SMARTHOME_SET_BRIGHTNESS.getIntentId());

                // 查询天气
                add(Intention.SMARTHOME_GET_AIQ.getIntentId());
                add(Intention.SMARTHOME_GET_HUMIDITY.getIntentId());
                add(Intention.SMARTHOME_GET_TEMP.getIntentId());
                add(Intention.SMARTHOME_TURN_BRIGHTER.getIntentId());

                // 开关
                add(Intention.SMARTHOME_SWITCH_OFF.getIntentId());
                add(Intention.SMARTHOME_SWITCH_ON.getIntentId());
                // 设备静音
                add(Intention.SMARTHOME_SET_MUTE.getIntentId());
                add(Intention.SMARTHOME_CANCEL_MUTE.getIntentId());

                // 音量
                add(Intention.SMARTHOME_SET_VOLUME.getIntentId());
                add(Intention.SMARTHOME_INC_VOLUME.getIntentId());
                add(Intention.SMARTHOME_DEC_VOLUME.getIntentId());
                add(Intention.SMARTHOME_GET_PM25.getIntentId());

                // 新增有音箱的灯意图，包含独有音箱灯的名称
                if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_SPEAKER)) {
                    add(Intention.SMARTHOME_SET_COLOR.getIntentId());
                }
            }
        };
        return idList;
    }

    /**
     * InterSettingInfo 的候选集中是否含有映射优先槽位
     *
     * @param decisionCandidateInfoList candidateInfo 候选集
     * @param vars                      变量
     * @return 智能家居系列意图的房间或空间槽位的取值关键字是否含有映射优先槽位，true：含有；false：无
     */
    public static boolean isSmartHomeCarryRoomOrSpaceSlot(List<Candidate> decisionCandidateInfoList,
                                                          Map<String, Object> vars) {
        // An empty or null list gives false before any candidate is inspected.
        if (CollectionUtils.isEmpty(decisionCandidateInfoList)) {
            return false;
        }
        // anyMatch stops at the first candidate that passes one of the three tests, which run left
        // to right, so for a given candidate the keyword lookup in isUnSpecifiedKeywordOfSlot runs
        // only when it has neither a room nor a zone-name slot.
        return decisionCandidateInfoList.stream()
                .anyMatch(candidateInfo -> SlotUtils.isExistSlotName(candidateInfo, "smarthome.room")
                        || SlotUtils.isExistSlotName(candidateInfo, "smarthome.zonename")
                        || isUnSpecifiedKeywordOfSlot(candidateInfo, vars));
    }

    /**
     * InterSettingInfo 的候选集中是否含有智能家居的设备名或设备类型槽位
     *
     * @param decisionCandidateInfoList InterSettingInfo 候选集
     * @return 智能家居领域的槽位是否含有设备名或设备类型槽位，true：含有；false：无
     */
    public static boolean isSmartHomeDeviceSlot(List<Candidate> decisionCandidateInfoList) {
        // True as soon as one candidate has a slot named smarthome.devicename or
        // smarthome.devicetype; each test goes through SlotUtils.isExistSlotName, which returns
        // false for a null candidate.
        return decisionCandidateInfoList.stream()
                .anyMatch(candidateInfo ->
                        SlotUtils.isExistSlotName(candidateInfo, "smarthome.devicename")
                                || SlotUtils.isExistSlotName(candidateInfo, "smarthome.devicetype"));
    }

    /**
     * 判断空间槽位的取值是否为非X1空间关键字的指定取值
     *
     * @param candidateInfo CandidateInfo
     * @param vars          变量
     * @return 空间槽位取值非空且不包含任何有效的X1空间关键字时为 true
     */
    private static boolean isUnSpecifiedKeywordOfSlot(Candidate candidateInfo, Map<String, Object> vars) {
        String spaceKey = "smarthome.space";
        String spaceProperty = "normalValue";
        // Reads normalValue through getSlotPropertyBySlotName, so the first element of the space
        // slot's value array that has a normalValue is used, not necessarily index 0.
        String slotPropertyBySlotName =
                SlotUtils.getSlotPropertyBySlotName(candidateInfo, spaceKey, spaceProperty);
        // 场景的槽位取值关键字为空
        if (TextUtils.isEmpty(slotPropertyBySlotName)) {
            return false;
        }
        // Every non-empty keyword is checked as a substring of the space value, and any hit gives
        // false. With keywords {"A", ""} and value "BAC" the empty keyword is dropped and "A"
        // occurs, so the result is false; with value "B" it is true. An empty keyword set gives
        // true for any non-empty value, because noneMatch over no elements is true.
        Set<String> spaceKeywordList = VarsUtils.getX1SpaceSlotNameNormalValue(vars);
        // 忽略空关键字，取值中不包含任何空间关键字
        return spaceKeywordList.stream()
                .filter(str -> !TextUtils.isEmpty(str))
                .noneMatch(slotPropertyBySlotName::contains);
    }
}
