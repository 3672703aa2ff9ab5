/*
 * Sends device discovery and subscription stage events as radar reports through EmcomManagerEx.
 * Each public report method returns at once unless the device runs HarmonyOS above version 300. It
 * then builds a parameter map with buildBaseParams, adds times and the stage result with
 * putTimeAndStage, and optionally adds a JSON list of masked device entries. It hands the map to
 * sendRadarReport, which copies the known keys into a JSONObject and submits it. The class keeps
 * no mutable state, and every call works only on its own map.
 */
package com.huawei.atom.bdreporter;

import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.emcom.HwErrorCodeParseUtil;
import com.huawei.common.util.HarmonyOsUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class EmcomReporter {
    private static final String TAG = "EmcomReporter";

    private static final String RECSYS_PKG = "com.huawei.recsys";

    private static final String PROFILE_PKG = "com.huawei.profile";

    private static final String CONTROL_CENTER_PKG = "com.huawei.controlcenter";

    /**
     * Written as triggerMode: 1 by reportSubscribeControlCenter and 2 by
     * reportDeviceProfileChange; the other reports leave the key out.
     */
    private static final int TRIGGER_MODE_MANUAL = 1;

    private static final int TRIGGER_MODE_SYNC = 2;

    /**
     * Offset given to HwErrorCodeParseUtil.getErrorCodeOffset when a failed stage needs an
     * errorCode.
     */
    private static final int DEFAULT_ERR_OFFSET = 0;

    /**
     * Upper bound on entries in each device JSON list. Once six entries are added, the remaining
     * devices are skipped, though the loops still run to the end of the list.
     */
    private static final int MAX_DEVICE_COUNT = 6;

    /**
     * Device names longer than seven characters are cut, e.g. "LivingRoomTV" becomes "LivingR".
     */
    private static final int MAX_NAME_LENGTH = 7;

    // DS日志上报不适配鸿蒙300及以下版本
    private static final int MAX_HARMONY_VER = 300;

    // 阶段结果：成功
    public static final int STAGE_RES_SUCCESS = 0;

    // 阶段结果：开始
    public static final int STAGE_RES_START = 1;

    // 阶段结果：失败，上报时附带错误码
    public static final int STAGE_RES_FAILED = 2;

    // 阶段结果：已过滤
    public static final int STAGE_RES_FILTERED = 4;

    private EmcomReporter() {
    }

    /**
     * Keeps the first and last five characters with "**" between, e.g. "ABCDEFGHIJKL" becomes
     * "ABCDE**HIJKL". A null or empty id, or one shorter than ten characters, gives "unknown".
     */
    private static String maskUdid(String udid){
        if(!TextUtils.isEmpty(udid) && udid.length() >= 10){
            return udid.substring(0, 5) + "**" + udid.substring(udid.length()-5);
        }
        return "unknown";
    }

    private static final int MAC_LENGTH = 17;
    /**
     * Indexes into a 17-character colon-separated MAC such as "AA:BB:CC:DD:EE:FF"; they cover the
     * fourth and fifth octets, giving "AA:BB:CC:**:**:FF".
     */
    private static final int[] MAC_MASKED_INDEXES = {9, 10, 12, 13};
    private static String maskMac(String mac){
        // Any length other than 17, including a MAC written without separators, yields "unknown"
        // and a warning log rather than a partly masked value.
        if (TextUtils.isEmpty(mac) || mac.length() != MAC_LENGTH) {
            Logger.warn(TAG, "mac is empty or invalid");
            return "unknown";
        }
        char[] arr = mac.toCharArray();
        // 隐藏第10、11、13、14位字符
        for (int index = 0; index < MAC_MASKED_INDEXES.length; index++) {
            arr[MAC_MASKED_INDEXES[index]] = '*';
        }
        return String.valueOf(arr);
    }

    /**
     * Keeps only devices that have at least one rule, the opposite selection to
     * toFilteredDevicesJson. A null or empty input returns "" instead of a JSON array, and a null
     * device name is passed through as null.
     */
    private static String toConnectedDevicesJson(List<DeviceInfo> deviceInfoList) {
        if ((deviceInfoList == null) || deviceInfoList.isEmpty()) {
            return "";
        }
        int deviceCount = 0;
        List<Map<String, Object>> eventList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            List<String> rules = deviceInfo.getRuleList();
            if ((deviceCount >= MAX_DEVICE_COUNT) || (rules == null) || rules.isEmpty()) {
                continue;
            }
            Map<String, Object> event = new HashMap<>();
            String name = deviceInfo.getDeviceName();
            if ((name != null) && (name.length() > MAX_NAME_LENGTH)) {
                name = name.substring(0, MAX_NAME_LENGTH);
            }
            event.put("name", name);
            event.put("type", deviceInfo.getDeviceType());
            event.put("udid",maskUdid(deviceInfo.getDeviceId()));
            event.put("btMac", maskMac(deviceInfo.getBrMac()));
            eventList.add(event);
            ++deviceCount;
        }
        return JsonUtils.listToJson(eventList);
    }

    /**
     * Keeps only devices whose rule list is null or empty. It adds the reasons recorded by
     * addFilterReason joined with "&" (e.g. reasons 2 and 5 give "2&5") plus the fixed
     * filterModule "DS". reportDeviceFilterStage catches any exception thrown here and then sends
     * the report without devListFilter.
     */
    private static String toFilteredDevicesJson(List<DeviceInfo> deviceInfoList) {
        if ((deviceInfoList == null) || deviceInfoList.isEmpty()) {
            return "";
        }
        int deviceCount = 0;
        List<Map<String, Object>> eventList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            List<String> rules = deviceInfo.getRuleList();
            if ((deviceCount < MAX_DEVICE_COUNT) && ((rules == null) || rules.isEmpty())) {
                Map<String, Object> event = new HashMap<>();
                String name = deviceInfo.getDeviceName();
                if (name.length() > MAX_NAME_LENGTH) {
                    name = name.substring(0, MAX_NAME_LENGTH);
                }
                event.put("name", name);
                event.put("type", deviceInfo.getDeviceType());
                event.put("udid",maskUdid(deviceInfo.getDeviceId()));
                event.put("filterReason",
                        deviceInfo.getFilterReason().stream().map(String::valueOf).collect(Collectors.joining("&")));
                event.put("filterModule","DS");
                event.put("btMac", maskMac(deviceInfo.getBrMac()));
                eventList.add(event);
                ++deviceCount;
            }
        }
        return JsonUtils.listToJson(eventList);
    }

    /**
     * Only formId and bizStage are always present; a null or empty package name is left out of the
     * map entirely.
     */
    private static Map<String, Object> buildBaseParams(FormID formID, BizStageID bizID,
                                                       String toCaller, String caller) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("formId", formID.getValue());
        paramMap.put("bizStage", bizID.getValue());
        if ((toCaller != null) && !toCaller.isEmpty()) {
            paramMap.put("toCallPkg", toCaller);
        }
        if ((caller != null) && !caller.isEmpty()) {
            paramMap.put("hostPkg", caller);
        }
        return paramMap;
    }

    /**
     * Every profile handed to addDeviceProfileEntry is counted, so at most six entries are built;
     * the entry layout is shared with toDeviceProfileExJson.
     */
    private static String toDeviceProfilesJson(List<DeviceProfile> profileList) {
        if ((profileList == null) || profileList.isEmpty()) {
            return "";
        }
        int deviceCount = 0;
        List<Map<String, String>> eventList = new ArrayList<>();
        for (DeviceProfile profile : profileList) {
            if (deviceCount >= MAX_DEVICE_COUNT) {
                continue;
            }
            addDeviceProfileEntry(profile, eventList);
            ++deviceCount;
        }
        return JsonUtils.listToJson(eventList);
    }

    private static String toDeviceProfileExJson(List<DeviceProfileEx> profileList) {
        List<Map<String, String>> eventList = new ArrayList<>();
        if ((profileList == null) || profileList.isEmpty()) {
            return "";
        }
        int deviceCount = 0;
        // The loop variable is DeviceProfile, which compiles only because DeviceProfileEx is a
        // subtype, letting both lists share addDeviceProfileEntry.
        for (DeviceProfile profile : profileList) {
            if (deviceCount >= MAX_DEVICE_COUNT) {
                continue;
            }
            addDeviceProfileEntry(profile, eventList);
            ++deviceCount;
        }
        return JsonUtils.listToJson(eventList);
    }

    /**
     * Returns true off HarmonyOS or on version 300 and below; each report method calls this first.
     */
    private static boolean shouldSkipReport() {
        if (!HarmonyOsUtil.isHarmonyOs() || (HarmonyOsUtil.getHarmonyVerNumber() <= MAX_HARMONY_VER)) {
            // 非鸿蒙或老版本不上报
            return true;
        }
        return false;
    }

    private static void sendRadarReport(Map<String, Object> paramsMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unboxes stageRes from the map; each report method sets it through putTimeAndStage
            // before calling here.
            int stageRes = (int) paramsMap.get("stageRes");
            jsonObject.put("orgPkg", RECSYS_PKG);
            // Keys missing from the map come back as null, and org.json's put removes a key given
            // null. As a result, hostPkg, toCallPkg, device lists and times appear only when the
            // caller set them.
            jsonObject.put("hostPkg", paramsMap.get("hostPkg"));
            jsonObject.put("bizStage", paramsMap.get("bizStage"));
            jsonObject.put("stageRes", stageRes);
            jsonObject.put("onlineDevList", paramsMap.get("onlineDevList"));
            jsonObject.put("devListSucc", paramsMap.get("devListSucc"));
            jsonObject.put("devListFilter", paramsMap.get("devListFilter"));
            // Only a failed stage gets an errorCode, built from the DS engine subsystem id and an
            // offset of zero.
            if (stageRes == STAGE_RES_FAILED) {
                int errCode =
                        HwErrorCodeParseUtil.getErrorCodeOffset(HwErrorCodeParseUtil.SubSystemInfo
                                .SUBSYS_HWHIAIDSENGINE.getSubSysId(), DEFAULT_ERR_OFFSET);
                jsonObject.put("errorCode", errCode);
            }
            jsonObject.put("triggerMode", paramsMap.get("triggerMode"));
            jsonObject.put("startTime", paramsMap.get("startTime"));
            jsonObject.put("endTime", paramsMap.get("endTime"));
            jsonObject.put("formId", paramsMap.get("formId"));
            jsonObject.put("isSync", paramsMap.get("isSync"));
            jsonObject.put("bizScene", 0);
            jsonObject.put("toCallPkg", paramsMap.get("toCallPkg"));
        } catch (JSONException | NoSuchMethodError | NoClassDefFoundError exception) {
            Logger.error(TAG, "logReporter exception: %s, %s",
                    exception.getClass().getName(), exception.getMessage());
        }
        Logger.debug(TAG, "start reportCommunicationRadarInfo:" + jsonObject.toString());
        try {
            // NoSuchMethodError and NoClassDefFoundError are caught along with exceptions, so a
            // missing or incompatible reporting API only produces a log line.
            EmcomManagerEx.getInstance().reportCommunicationRadarInfo(jsonObject, "");
        } catch (Exception | NoSuchMethodError | NoClassDefFoundError exception) {
            Logger.error(TAG, "reportCommunicationRadarInfo exception: %s, %s",
                    exception.getClass().getName(), exception.getMessage());
        }
    }

    /**
     * 根据key获取map中的string，
     * map中的值或者string不存在，返回""
     *
     * @param map map
     * @param key key
     * @return string
     */
    private static String getStringValue(Map<String, Object> map, String key) {
        // A key mapped to null, or to a non-String value such as an Integer, also yields "", so
        // callers never receive null.
        Object value = map.getOrDefault(key, "");
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }

    /**
     * Zero means a time was not supplied, so that key is left out. stageRes is always written,
     * which sendRadarReport relies on.
     */
    private static void putTimeAndStage(Map paramsMap,long startTime,long endTime,int stageRes){
        if (startTime != 0L) {
            paramsMap.put("startTime", startTime);
        }
        if (endTime != 0L) {
            paramsMap.put("endTime", endTime);
        }
        paramsMap.put("stageRes", stageRes);
    }

    /**
     * 已连接设备上报
     *
     * @param deviceInfoList deviceInfoList
     */
    public static void reportControlCenterDevices(List<DeviceInfo> deviceInfoList,
                                                  int stageRes) {
        // Reports only an end time, the current clock, and lists connected devices under
        // devListSucc, with the control center as toCallPkg.
        if (shouldSkipReport()) {
            return;
        }
        Map<String, Object> paramsMap =
                buildBaseParams(FormID.DS_NOTIFY_CONTROL_CENTER,
                        BizStageID.DS_NOTIFY_CONTROL_CENTER, CONTROL_CENTER_PKG, null);
        putTimeAndStage(paramsMap , 0L, System.currentTimeMillis(), stageRes);
        paramsMap.put("devListSucc", toConnectedDevicesJson(deviceInfoList));
        sendRadarReport(paramsMap);
    }

    /**
     * 设备过滤排序阶段上报
     *
     * @param deviceInfoList list
     * @param stageRes stageRes
     */
    public static void reportDeviceFilterStage(List<DeviceInfo> deviceInfoList, int stageRes,
                                               long startTime, long endTime) {
        if (shouldSkipReport()) {
            return;
        }
        // A non-zero startTime marks the start of the stage and selects the START form id;
        // otherwise the END id is used, e.g. startTime 0 with endTime set reports
        // DS_FILTERS_AND_SORTS_DEVICES_END.
        FormID formId = FormID.DS_FILTERS_AND_SORTS_DEVICES_END;
        if (startTime != 0L) {
            formId = FormID.DS_FILTERS_AND_SORTS_DEVICES_START;
        }
        Map<String, Object> paramsMap = buildBaseParams(formId,
                BizStageID.DS_FILTERS_AND_SORTS_DEVICES, null,
                null);
        putTimeAndStage(paramsMap,startTime , endTime, stageRes);
        try {
            paramsMap.put("devListFilter", toFilteredDevicesJson(deviceInfoList));
        } catch (Exception exception) {
            Logger.error(TAG, "getDeviceListFilter exception: %s, %s",
                    exception.getClass().getName(), exception.getMessage());
        }
        sendRadarReport(paramsMap);
    }

    /**
     * device profile profileList change
     *
     * @param profileList profileList
     */
    public static void reportDeviceProfileChange(List<DeviceProfile> profileList, int stageRes,
                                                 FormID formId) {
        // The caller chooses formId, so one bizStage covers the list and info change outcomes. The
        // device list goes to onlineDevList, with the profile package as hostPkg and the sync
        // trigger mode.
        if (shouldSkipReport()) {
            return;
        }
        Map<String, Object> paramsMap = buildBaseParams(formId, BizStageID.DP_NOTIFY_DS_DEVICES_CHANGE, null,
                PROFILE_PKG);
        putTimeAndStage(paramsMap, 0L, System.currentTimeMillis(), stageRes);
        paramsMap.put("onlineDevList", toDeviceProfilesJson(profileList));
        paramsMap.put("triggerMode", TRIGGER_MODE_SYNC);
        sendRadarReport(paramsMap);
    }

    /**
     * Uses the same START/END choice as reportDeviceFilterStage. isSync is sent as a boolean and
     * the profiles as onlineDevList, with the profile package as toCallPkg.
     */
    public static void reportDeviceInfoFromProfile(List<DeviceProfileEx> profileList, int stageRes,
                                            boolean isSync, long startTime,long endTime) {
        if (shouldSkipReport()) {
            return;
        }
        FormID formId = FormID.DS_GET_DEVICE_INFO_FROM_DP_END;
        if (startTime != 0L) {
            formId = FormID.DS_GET_DEVICE_INFO_FROM_DP_START;
        }
        Map<String, Object> paramsMap = buildBaseParams(formId, BizStageID.DS_GET_DEVICE_INFO_FROM_DP,
                PROFILE_PKG, null);
        putTimeAndStage(paramsMap, startTime, endTime, stageRes);
        paramsMap.put("isSync", isSync);
        paramsMap.put("onlineDevList", toDeviceProfileExJson(profileList));
        sendRadarReport(paramsMap);
    }

    /**
     * 控制中心订阅DS上报
     */
    public static void reportSubscribeControlCenter(int stageRes) {
        // Carries no device list; triggerMode is manual and the control center is recorded as
        // hostPkg.
        if (shouldSkipReport()) {
            return;
        }
        Map<String, Object> paramsMap = buildBaseParams(FormID.CONTROL_CENTER_SUBSCRIBES_DS,
                BizStageID.CONTROL_CENTER_SUBSCRIBES_DS, null, CONTROL_CENTER_PKG);
        paramsMap.put("triggerMode", TRIGGER_MODE_MANUAL);
        putTimeAndStage(paramsMap, 0L, System.currentTimeMillis(), stageRes);
        sendRadarReport(paramsMap);
    }

    /**
     * 订阅profile 设备变化上报
     */
    public static void reportSubscribeDpDevicesChange(int stageRes,long startTime,long endTime) {
        // Sends times and the stage result only; a non-zero startTime selects the START form id,
        // otherwise END.
        if (shouldSkipReport()) {
            return;
        }
        FormID formId = FormID.DS_SUBSCRIBES_DP_DEVICES_CHANGE_END;
        if (startTime != 0L) {
            formId = FormID.DS_SUBSCRIBES_DP_DEVICES_CHANGE_START;
        }
        Map<String, Object> paramsMap = buildBaseParams(formId, BizStageID.DS_SUBSCRIBES_DP_DEVICES_CHANGE,
                PROFILE_PKG, null);
        putTimeAndStage(paramsMap,startTime ,endTime, stageRes);
        sendRadarReport(paramsMap);
    }

    /**
     * 设置设备过滤原因
     *
     * @param deviceInfo 设备信息
     * @param filterReasonValue 过滤原因
     */
    public static void addFilterReason(DeviceInfo deviceInfo, FilterReason filterReasonValue) {
        // A null device is ignored; the stored int values are what toFilteredDevicesJson later
        // joins with "&".
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.addFilterReason(filterReasonValue.getValue());
    }

    /**
     * Takes the name from devName, falling back to deviceName when that is empty, truncates it to
     * seven characters, and reads brMac from the profile map rather than a getter. getStringValue
     * returns "" for missing keys, so the length check always has a string.
     */
    private static void addDeviceProfileEntry(DeviceProfile profile, List<Map<String, String>> semList) {
        // 取名字
        Map<String, String> profileEvent = new HashMap<>();
        Map<String, Object> profileMap = profile.getProfile();
        String name = getStringValue(profileMap, "devName");
        if (TextUtils.isEmpty(name)) {
            name = getStringValue(profileMap, "deviceName");
        }
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }
        profileEvent.put("name", name);
        profileEvent.put("type", profile.getType());
        profileEvent.put("udid",maskUdid(profile.getDeviceId()));
        profileEvent.put("btMac",
                maskMac(getStringValue(profileMap, "brMac")));
        semList.add(profileEvent);
    }
}
