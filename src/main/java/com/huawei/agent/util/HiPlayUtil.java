/*
 * Static checks and small preference stores that support device-collaboration decisions. Most
 * public methods take a DeviceInfo, or read read-only system config, switches and installed-app
 * state, and return a boolean; every failed check logs an anonymised device id, and some also
 * record the message to EventLog. Three shared-preference files hold the shared state: the
 * control-center switch, a map from device id to last report time, and two status flags.
 * deviceReport writes a report time and then calls checkDiscoveryNewDevice, which recomputes the
 * discovery flag from that map. removeDevice prunes entries at least seven days old.
 */
package com.huawei.agent.util;

import android.text.TextUtils;

import com.huawei.agent.data.HostCheckHolder;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.DeviceType;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * HiPlay工具类
 *
 */
@DecisionflowImportable
public class HiPlayUtil {
    private static final String TAG = "HiPlayUtil";

    /**
     * Preference file holding the single control-center switch value under the key CONTROL_SWITCH;
     * written by setControlSwitch and initControlSwitch, read by getControlSwitch.
     */
    private static final String SP_HIPLAY_SWITCH = "sp_hiplay_switch";

    /**
     * Preference file whose keys are device ids and whose values are last report times in epoch
     * milliseconds; written by setHiplayDevices, read by getCacheDevices and getHiplayDevices,
     * pruned by removeDevice.
     */
    private static final String SP_HIPLAY_DEVICES = "sp_hiplay_devices";

    /**
     * Preference file holding the two boolean flags isHiplayDiscNewDev and isHiplayNewUser.
     */
    private static final String SP_HIPLAY_STATUS = "sp_hiplay_status";

    private static final String CONTROL_SWITCH = "controlSwitch";

    private HiPlayUtil() {
    }

    /**
     * 主机设备是否支持Pad互助续接
     */
    public static boolean getAcHostSupportPadToPcContinuity() {
        // Bit test on the config value, which defaults to 0 and so fails when the property is
        // unset; for example a value of 6 has the 4 bit set and passes, while 3 does not.
        return isSupportType(SystemSettings.getIntOfRoConfig("hw_mc.multiscreen.padcollaboration.value", 0), 4);
    }

    /**
     * 主机设备是否支持阅读或者Web续接
     */
    public static boolean getAcHostSupportReaderOrWebContinuity(DeviceInfo hostDeviceInfo) {
        if (hostDeviceInfo == null) {
            return false;
        }

        // Phone hosts default to 1, so an unset property still passes the bit-1 test below; other
        // host types default to 0 and fail unless the property is set.
        int defaultValue = hostDeviceInfo.getDeviceTypeEnum() == DeviceType.HW_PHONE ? 1 : 0;
        int readerValue = SystemSettings.getIntOfRoConfig("hw_mc.multiscreen.continuity.reader", defaultValue);
        int webValue = SystemSettings.getIntOfRoConfig("hw_mc.multiscreen.continuity.web", defaultValue);

        // Either feature is enough; for example reader 0 and web 1 gives true.
        boolean isHostSupport = isSupportType(readerValue, 1) || isSupportType(webValue, 1);
        if (!isHostSupport) {
            Logger.info(TAG, "Device %s NOT support Reader or WebContinuity",
                    getAnonymousIdFromDeviceInfo(hostDeviceInfo));
        }
        return isHostSupport;
    }

    /**
     * 目标设备是否支持超级桌面
     */
    public static boolean getAcSinkSupportSuperLauncher(DeviceInfo targetInfo) {
        if (targetInfo == null) {
            return false;
        }
        // Both characteristics of the same service must be true; a missing target returns false
        // above.
        return targetInfo.isBoolCharacterTure("DistributeLauncherService", "status")
                && targetInfo.isBoolCharacterTure("DistributeLauncherService", "reverseControl");
    }

    /**
     * 当前设备是否支持超级桌面
     */
    public static boolean getAcSourceSupportSuperLauncher() {
        // Needs the local switch, which defaults to on, and the read-only config flag, which
        // defaults to false.
        return SwitchManager.getInstance()
                .isSwitchOn("super_launcher_switch", true) && SystemSettings
                .getBooleanOfRoConfig("hw_sc.source_support_super_launcher", false);
    }

    /**
     * 获取SP中缓存的设备id集合
     *
     * @return 缓存的设备id集合
     */
    public static Set<String> getCacheDevices() {
        // The key set of the devices file, meaning every device id that has a report time;
        // checkDiscoveryNewDevice treats it as the device cache.
        return SharedPrefsUtils.getAllKey(HwRecSysApp.getInstance(), SP_HIPLAY_DEVICES);
    }

    /**
     * get控制中心开关状态
     *
     * @return boolean 控制中心开关状态
     */
    public static boolean getControlSwitch() {
        return SharedPrefsUtils
            .getBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_SWITCH, CONTROL_SWITCH, false);
    }

    /**
     * 获取SP中记录的设备上报时间
     *
     * @param udid udid
     * @return 上报时间
     */
    public static long getHiplayDevices(String udid) {
        // Returns 0 for a device that has never been reported or has been removed by removeDevice.
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), SP_HIPLAY_DEVICES, udid, 0L);
    }

    /**
     * 获取SP保存的状态HiplayDiscNewDev（是否发现新在线设备）
     *
     * @return 返回是否发现新在线设备（初始值为false）
     */
    public static boolean getHiplayDiscNewDevStatus() {
        // Stays false until checkDiscoveryNewDevice writes a value.
        boolean value = SharedPrefsUtils
            .getBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_STATUS, "isHiplayDiscNewDev",
                false);
        Logger.debug(TAG, "getHiplayDiscNewDevStatus value : %b", value);
        return value;
    }

    /**
     * 获取SP保存的用户状态HiplayNewUser（true：从未使用过应用， false：已使用应用）
     *
     * @return 返回用户状态（true：从未使用过应用， false：已使用应用， 初始值为true）
     */
    public static boolean getHiplayNewUserStatus() {
        // Stays true until updateHiplayNewUserStatus stores false.
        boolean value = SharedPrefsUtils
            .getBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_STATUS, "isHiplayNewUser", true);
        Logger.debug(TAG, "getHiplayNewUserStatus value : %b", value);
        return value;
    }

    /**
     * 获取本机的设备账号hash
     *
     * @return 本机的设备账号hash
     */
    public static String getHostAccountHash() {
        // Returns an empty string when the profile has no host device info.
        return DeviceProfileCpt.getInstance().getHostDeviceInfo().map(DeviceInfo::getHwAccountHash).orElse("");
    }

    /**
     * 获取本机设备类型
     */
    public static DeviceType getHostDeviceType() {
        // Falls back to UNKNOWN when the profile has no host device info.
        return DeviceProfileCpt.getInstance().getHostDeviceInfo().map(DeviceInfo::getDeviceTypeEnum)
            .orElse(DeviceType.UNKNOWN);
    }

    /**
     * 初始化控制中心开关状态
     */
    @DecisionflowImportable
    public static void initControlSwitch() {
        // Copies the current provider value into the preference before the observer is registered,
        // so getControlSwitch has a value from this point on.
        HiPlayUtil.setControlSwitch(HiplayProviderOperator.isControlSwitchOn(HwRecSysApp.getInstance()));
        HiplayProviderOperator.observeControlSwitch(HwRecSysApp.getInstance());
    }

    /**
     * 判断当前控制中心入口状态是否可用
     *
     * @return 控制中心入口状态
     */
    @DecisionflowImportable
    public static boolean isCtrlCenterVisible() {
        return SwitchManager.getInstance()
            .isSwitchOn("ctrl_center_visible_status", true);
    }

    /**
     * 目标设备是否存在BrMac
     */
    public static boolean isExistBrMac(DeviceInfo targetInfo) {
        // A null target and an empty MAC both fail; a null target is logged with an empty id.
        if (targetInfo == null || TextUtils.isEmpty(targetInfo.getBrMac())) {
            Logger.info(TAG, "device %s NOT exist Br MAC", getAnonymousIdFromDeviceInfo(targetInfo));
            return false;
        }
        return true;
    }

    /**
     * 目标设备是否通过蓝牙方式发现
     */
    public static boolean isFindByBluetooth(DeviceInfo targetInfo) {
        // This check and several others in this file build the message once with Locale.ENGLISH,
        // so the same text goes to both EventLog and Logger.
        if (targetInfo != null && targetInfo.isBtComType()) {
            return true;
        }
        String logString = "device %s is NOT find by Bluetooth";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
        EventLog.record(message);
        Logger.info(TAG, message);
        return false;
    }

    /**
     * 目标设备是否通过Hilink方式发现
     */
    public static boolean isFindByHiLink(DeviceInfo targetInfo) {
        // Needs the 4 bit of the mixed list type; a failure is only logged through Logger and is
        // not recorded to EventLog.
        if (targetInfo != null && isSupportType(targetInfo.getMixedListType(), 4)) {
            return true;
        }
        String logString = "device %s is NOT find by HiLink";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        Logger.info(TAG, logString, anonymousDevice);
        return false;
    }

    /**
     * 目标设备是否通过SoftBus方式发现
     */
    public static boolean isFindBySoftBus(DeviceInfo targetInfo) {
        // Needs the 8 bit of the mixed list type; for example a mixed type of 12 passes both this
        // and the HiLink check.
        if (targetInfo != null && isSupportType(targetInfo.getMixedListType(), 8)) {
            return true;
        }
        String logString = "device %s is NOT find by SoftBus";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
        EventLog.record(message);
        Logger.info(TAG, message);
        return false;
    }

    /**
     * 目标设备是否通过wifi方式发现
     */
    public static boolean isFindByWifi(DeviceInfo targetInfo) {
        if (targetInfo != null && targetInfo.isFindByWifi()) {
            return true;
        }
        Logger.info(TAG, "device %s is NOT find by wifi", getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * 本机能否支持pad碰碰传应用数据
     */
    public static boolean isHostDeviceSupportPadCollaboration(DeviceInfo targetInfo) {
        // The result depends only on the host check; targetInfo is used only for the id in the log
        // line.
        boolean isSupport = HostCheckHolder.getInstance().isSurpportPadJoint();
        if (!isSupport) {
            Logger.info(TAG, "Host Device %s NOT support PadCollaboration.",
                    getAnonymousIdFromDeviceInfo(targetInfo));
        }
        return isSupport;
    }

    /**
     * 本机能否支持pc办公助手碰碰传应用数据
     */
    public static boolean isHostDeviceSupportPcCollaboration(DeviceInfo targetInfo) {
        // As with the pad check, targetInfo affects only the logged message, not the result.
        boolean isSupport = HostCheckHolder.getInstance().isSurpportPcJoint();
        if (!isSupport) {
            String logString = "Host Device %s NOT support PcCollaboration.";
            String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
            String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
            EventLog.record(message);
            Logger.info(TAG, message);
        }
        return isSupport;
    }

    /**
     * onehop是否安装在本机
     */
    public static boolean isHostInstalledOnehopApp(DeviceInfo targetInfo) {
        // A null target returns false even when the local package exists, because both conditions
        // must hold.
        if (targetInfo != null && SystemSettings.checkApkExist("com.huawei.pcassistant")) {
            return true;
        }
        Logger.info(TAG, "device %s NOT install Onehop App", getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * 根据服务id和特征，判断本机是否符合期望条件
     *
     * @param sourceInfo 数据源信息
     * @param serviceId 服务id
     * @param characterId 特征id
     * @param expect 期望条件
     * @return 是否符合期望条件, true代表本机符合期望值, false则相反
     */
    public static boolean isHostSupServiceAttr(DeviceInfo sourceInfo, String serviceId, String characterId,
        int expect) {
        // Accepts only device info whose source type is exactly "Source"; anything else is
        // rejected before any characteristic is read.
        if (sourceInfo == null || !"Source".equals(sourceInfo.getSourceType())) {
            Logger.warn(TAG, "hostDeviceInfo is error!");
            return false;
        }
        int value = sourceInfo.getIntCharacter(serviceId, characterId);
        Logger.info(TAG, "hostDevice : serviceId = %s , %s = %d and expected = %d",
                serviceId, characterId, value, expect);
        // A value of -1 marks the characteristic as absent and fails before the bit test.
        if (value == -1) {
            return false;
        }
        // Every bit of expect must be set in value; for example value 5 with expect 4 matches,
        // while value 5 with expect 2 does not.
        boolean matched = (value & expect) == expect;
        if (!matched) {
            Logger.info(TAG, "Host Device NOT support serviceId %s characterId %s", serviceId,
                    characterId);
        }
        return matched;
    }

    /**
     * 本机是否开启服务
     *
     * @param sourceInfo 本机设备信息
     * @param serviceId 服务Id
     * @return 本机是否开启服务
     */
    public static boolean isHostSupServiceOn(DeviceInfo sourceInfo, String serviceId) {
        if (sourceInfo == null) {
            Logger.info(TAG, "Host Device service:  %s is NOT On", serviceId);
            return false;
        }
        // Reads the boolean "status" characteristic of the given service on the host info.
        boolean isHostOn = sourceInfo.isBoolCharacterTure(serviceId, "status");
        if (!isHostOn) {
            Logger.info(TAG, "Host Device service:  %s is NOT On", serviceId);
        }
        return isHostOn;
    }

    /**
     * airSharing是否安装在本机
     */
    public static boolean isInstalledAirSharingApp(DeviceInfo targetInfo) {
        // Result comes from HostCheckHolder; the target only supplies the logged id.
        boolean isInstalledAir = HostCheckHolder.getInstance().isAirSharingExist();
        if (!isInstalledAir) {
            Logger.info(TAG, "Host Device %s NOT install AirSharing App",
                    getAnonymousIdFromDeviceInfo(targetInfo));
        }
        return isInstalledAir;
    }

    /**
     * 目标设备是否安装Pad协同应用
     */
    public static boolean isInstalledPadCollaborationApp(DeviceInfo targetInfo) {
        // Checks the package list reported by the target device, not the local device.
        if (targetInfo != null && targetInfo.getPackageNames().contains("com.huawei.associateassistant")) {
            return true;
        }
        Logger.info(TAG, "device %s NOT install PadCollaboration App", getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * HwPCExplorer是否安装在本机
     */
    public static boolean isInstalledPcExplorerApp(DeviceInfo targetInfo) {
        // Like the AirSharing check, this reflects host state only.
        boolean isInstalledPcExplorer = HostCheckHolder.getInstance().isPcExplorerExist();
        if (!isInstalledPcExplorer) {
            Logger.info(TAG, "Host Device %s NOT install HwPCExplorer App",
                    getAnonymousIdFromDeviceInfo(targetInfo));
        }
        return isInstalledPcExplorer;
    }

    /**
     * candidateDevice 的账户与host device是否一致
     */
    public static boolean isSameAccount(DeviceInfo targetInfo) {
        // Relies on the account comparison already stored in the DeviceInfo; a null target fails.
        if (targetInfo != null && targetInfo.isSameAccount()) {
            return true;
        }
        Logger.info(TAG, "candidateDevice %s is NOT same account with host device",
                getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * 屏幕是否息屏
     */
    public static boolean isScreenOff(DeviceInfo targetInfo) {
        // A null target returns false here and in isScreenOn, so neither check passes without
        // device info.
        if (targetInfo != null && !targetInfo.isScreenOn()) {
            return true;
        }
        Logger.info(TAG, "device %s is NOT Screen Off", getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * 屏幕是否点亮
     */
    public static boolean isScreenOn(DeviceInfo targetInfo) {
        if (targetInfo != null && targetInfo.isScreenOn()) {
            return true;
        }
        Logger.info(TAG, "device %s is NOT Screen On", getAnonymousIdFromDeviceInfo(targetInfo));
        return false;
    }

    /**
     * 目标设备是否支持分布式相机
     */
    public static boolean isSupportDistriCamera(DeviceInfo targetInfo) {
        if (targetInfo != null && targetInfo.isSupportDistriCamera()) {
            return true;
        }
        String logString = "device %s NOT support distribute camera";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
        EventLog.record(message);
        Logger.info(TAG, message);
        return false;
    }

    /**
     * wifi P2P是否可用
     */
    public static boolean isSupportWifiP2p(DeviceInfo targetInfo) {
        if (targetInfo != null && targetInfo.isSupportP2pAbility()) {
            return true;
        }
        String logString = "device %s wifi P2P is NOT available";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
        EventLog.record(message);
        Logger.info(TAG, message);
        return false;
    }

    /**
     * 根据服务和特征，判断目标设备是否符合期望条件
     *
     * @param targetInfo 目标设备信息
     * @param serviceId 服务id
     * @param characterId 特征id
     * @param expect 期望条件
     * @return 当前 目标设备ID 是否 支持 serviceId characterId
     */
    public static boolean isTargetSupServiceAttr(DeviceInfo targetInfo, String serviceId,
        String characterId, int expect) {
        // The log line has no device id here because there is no info to anonymise.
        if (targetInfo == null) {
            Logger.info(TAG, "device NOT support serviceId %s characterId %s", serviceId,
                    characterId);
            return false;
        }

        // The status is read and logged even when the characteristic check later fails, so the
        // logs show both inputs.
        boolean serviceIsOn = targetInfo.isBoolCharacterTure(serviceId, "status");
        Logger.info(TAG, "device %s :  %s = %b.", CommonUtil.anonymous(targetInfo.getDeviceId()), serviceId,
                serviceIsOn);

        int value = targetInfo.getIntCharacter(serviceId, characterId);
        Logger.info(TAG, "serviceEx : serviceId = %s , %s = %d and expected = %d",
            serviceId, characterId, value, expect);
        // Needs the service on and the characteristic present; for example status true with value
        // 3 and expect 1 gives true, and status false gives false whatever the value.
        if (serviceIsOn && value != -1) {
            boolean matched = (value & expect) == expect;
            if (!matched) {
                Logger.info(TAG, "device %s NOT support serviceId %s characterId %s",
                    CommonUtil.anonymous(targetInfo.getDeviceId()), serviceId, characterId);
            }
            return matched;
        }

        Logger.info(TAG, "device %s NOT support serviceId %s characterId %s",
            CommonUtil.anonymous(targetInfo.getDeviceId()), serviceId, characterId);
        return false;
    }

    /**
     * 目标设备是否开启服务
     *
     * @param targetInfo 目标设备信息
     * @param serviceId 服务Id
     * @return 目标设备是否开启服务
     */
    public static boolean isTargetSupServiceOn(DeviceInfo targetInfo, String serviceId) {
        if (targetInfo == null) {
            return false;
        }

        boolean serviceIsOn = targetInfo.isBoolCharacterTure(serviceId, "status");
        Logger.info(TAG, "isTargetSupServiceOn :  %s = %b ", serviceId, serviceIsOn);
        return serviceIsOn;
    }

    /**
     * 电视电脑投屏开关是否打开
     *
     * @param targetInfo 目标设备信息
     * @return 电视电脑投屏开关是否打开
     */
    public static boolean isWifiDisplaySwitchOn(DeviceInfo targetInfo) {
        boolean wifiDisplaySwitchOn = false;
        if (targetInfo != null) {
            // A target that does not advertise wifiDisplayService counts as switch on; only an
            // advertised service whose status is off gives false. A null target returns false
            // without logging.
            if (targetInfo.isSupportSpecService("wifiDisplayService")) {
                wifiDisplaySwitchOn = isTargetSupServiceOn(targetInfo, "wifiDisplayService");
            } else {
                wifiDisplaySwitchOn = true;
            }

            if (!wifiDisplaySwitchOn) {
                String logString = "device %s wifiDisplaySwitch is NOT On";
                String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
                String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
                EventLog.record(message);
                Logger.info(TAG, message);
                return wifiDisplaySwitchOn;
            }
        }
        return wifiDisplaySwitchOn;
    }

    /**
     * 目标设备是否开启wifi
     */
    public static boolean isWifiOpen(DeviceInfo targetInfo) {
        if (targetInfo != null && targetInfo.isWifiOpen()) {
            return true;
        }
        String logString = "device %s wifi is NOT Open";
        String anonymousDevice = getAnonymousIdFromDeviceInfo(targetInfo);
        String message = String.format(Locale.ENGLISH, logString, anonymousDevice);
        EventLog.record(message);
        Logger.info(TAG, message);
        return false;
    }

    /**
     * 设备达上报条件
     *
     * @param deviceId 设备id
     */
    @DecisionflowImportable
    public static void deviceReport(Object deviceId) {
        Logger.debug(TAG, "deviceReport");
        // Ids that are not strings, including null, are ignored without writing anything.
        if (deviceId instanceof String) {
            Logger.debug(TAG, "the deviceId is valid, set to sp");
            // The report time must be stored before the check below, so the device just reported
            // is already in the cache the check reads.
            HiPlayUtil.setHiplayDevices((String) deviceId, System.currentTimeMillis());
            checkDiscoveryNewDevice();
        }
    }

    /**
     * 去除缓存超过七天的设备
     */
    @DecisionflowImportable
    public static void removeDevice() {
        Logger.debug(TAG, "remove cache time more than 7 days Devices now");
        // Reads every entry of the devices file; the keys are device ids and the values are report
        // times.
        Map<String, ?> map = SharedPrefsUtils.getAllMap(HwRecSysApp.getInstance(), SP_HIPLAY_DEVICES);
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            Object updateTime = entry.getValue();
            // Entries whose values are not Long are skipped and kept.
            if (!(updateTime instanceof Long)) {
                continue;
            }
            // 604800000 ms equals 7 × 24 × 60 × 60 × 1000, which is seven days; an entry exactly
            // seven days old is also removed. For example, a device reported eight days ago is
            // removed.
            if (System.currentTimeMillis() - (long) updateTime >= 604800000L) {
                String udid = entry.getKey();
                SharedPrefsUtils.remove(HwRecSysApp.getInstance(), SP_HIPLAY_DEVICES, udid);
            }
        }
    }

    /**
     * set控制中心开关状态
     *
     * @param isSwitchOn true 控制中心开关打开，false 开关关闭
     * @return boolean 是否设置控制中心开关成功
     */
    public static boolean setControlSwitch(boolean isSwitchOn) {
        // Returns whatever setBooleanPreference reports for the write.
        return SharedPrefsUtils
            .setBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_SWITCH, CONTROL_SWITCH, isSwitchOn);
    }

    /**
     * 在SP中记录设备的上报时间
     *
     * @param udid udid
     * @param updateTime 上报时间
     * @return 是否设置成功
     */
    public static boolean setHiplayDevices(String udid, long updateTime) {
        // The id is anonymised for the log, while the raw id is stored as the preference key.
        Logger.debug(TAG, "setHiplayDevices udid : %s, reportTime: %s", CommonUtil.anonymous(udid), updateTime);
        return SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), SP_HIPLAY_DEVICES, udid,
                updateTime);
    }

    /**
     * 修改SP的值(是否发现新的在线设备)
     *
     * @param isDiscNewDev 是否发现新设备
     * @return 是否更新成功
     */
    private static boolean updateHiplayDiscNewDevStatus(boolean isDiscNewDev) {
        // Only checkDiscoveryNewDevice calls this, so the flag is always the result of the latest
        // check.
        Logger.debug(TAG, "updateHiplayDiscNewDevStatus update value : %b", isDiscNewDev);
        return SharedPrefsUtils.setBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_STATUS,
                "isHiplayDiscNewDev", isDiscNewDev);
    }

    /**
     * 修改SP的值(用户状态)
     *
     * @param isNewUser 是否为新用户
     * @return 是否更新成功
     */
    @DecisionflowImportable
    public static boolean updateHiplayNewUserStatus(boolean isNewUser) {
        // Callable from the decision flow, so the flag that getHiplayNewUserStatus reads is set
        // from outside.
        Logger.debug(TAG, "updateHiplayNewUserStatus update value : %b", isNewUser);
        return SharedPrefsUtils
            .setBooleanPreference(HwRecSysApp.getInstance(), SP_HIPLAY_STATUS, "isHiplayNewUser",
                isNewUser);
    }

    /**
     * Returns an empty string for a null device so log calls never fail on a missing target.
     */
    private static String getAnonymousIdFromDeviceInfo(DeviceInfo candidateDeviceInfo) {
        return candidateDeviceInfo == null ? "" : CommonUtil.anonymous(candidateDeviceInfo.getDeviceId());
    }

    /**
     * 判断某些位是否全部置位
     *
     * @param switchValue 开关状态值
     * @param query 待检查的位
     * @return 是否开启
     */
    private static boolean isSupportType(int switchValue, int query) {
        // True only when every bit in query is set; for example 12 with query 4 gives 4 == 4,
        // which is true, and any value with query 0 is true.
        return (switchValue & query) == query;
    }

    /**
     * 检查缓存设备中是否有同账号的在线设备，并更新发现新设备状态
     */
    public static void checkDiscoveryNewDevice() {
        Logger.debug(TAG, "checkDiscoveryNewDevice");

        Set<String> cacheDevices = getCacheDevices();
        // With no reported devices the flag is reset to false rather than left at its old value.
        if (cacheDevices == null || cacheDevices.isEmpty()) {
            Logger.info(TAG, "has no cooperated device");
            updateHiplayDiscNewDevStatus(false);
            return;
        }

        // Keeps the currently known devices whose ids are in the cache, which is an intersection
        // of the profile's device list and the reported ids; null entries are dropped first.
        List<DeviceInfo> deviceInfos = DeviceProfileCpt.getInstance().getCurrentDevices()
                .stream()
                .filter(Objects::nonNull)
                .filter(info -> cacheDevices.contains(info.getDeviceId()))
                .collect(Collectors.toList());

        Logger.info(TAG, "common devices exist %s ", deviceInfos.size());
        // The first same-account device sets the flag to true and stops the loop; if no device
        // matches, including when the list is empty, the flag is set to false below.
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.isSameAccount()) {
                Logger.info(TAG, "checkDiscoveryNewDevice, this check discovery new device");
                updateHiplayDiscNewDevStatus(true);
                return;
            } else {
                Logger.info(TAG, "device %s is different HuaWei account", CommonUtil
                        .anonymous(deviceInfo.getDeviceId()));
            }
        }
        Logger.info(TAG, "checkDiscoveryNewDevice, this check does NOT discovery any new device");
        updateHiplayDiscNewDevStatus(false);
    }
}
