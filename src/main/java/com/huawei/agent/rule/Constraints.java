/*
 * Builds the atomic device-matching predicates used by filter rules. Each factory returns an
 * AtomConstraint lambda or method reference, so nothing is evaluated until matches is called with
 * a DeviceInfo. Capability checks pass a service name, an attribute name and a mask to either the
 * target-side or the host-side HiPlayUtil lookup. Device-type checks compare the device's type
 * enum with one or more DeviceType values. Two factories ignore the device argument and read host
 * state instead.
 */
package com.huawei.agent.rule;

import com.huawei.agent.util.HiPlayUtil;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.DeviceType;

/**
 * 定义设备匹配规则相关定义
 *
 */
public class Constraints {
    /**
     * These are single-bit mask values. The SINK_, SOURCE_ and STATE_ families repeat the same
     * powers of two under role names, and the factories below mix both spellings.
     */
    public static final int BIT_1 = 0x1;
    public static final int BIT_2 = 0x2;
    public static final int BIT_4 = 0x4;
    public static final int BIT_8 = 0x8;
    public static final int SINK_BIT_1 = 0x1;
    public static final int SINK_BIT_2 = 0x2;
    public static final int SINK_BIT_4 = 0x4;
    public static final int SOURCE_BIT_1 = 0x1;
    public static final int SOURCE_BIT_2 = 0x2;
    public static final int SOURCE_BIT_8 = 0x8;
    public static final int STATE_BIT_1 = 0x1;

    /**
     * The private constructor leaves the static factories as the only way to use the class.
     */
    private Constraints() {
    }


    /**
     * 目标设备的 多屏协同 SINK 设备
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetSinkDeviceSupported() {
        // Queries supportSinkDevice of multiScreenAssistantService through the target-side lookup
        // with mask 1. The same attribute is queried with mask 4 in
        // isTargetPadCollaborationSupported and with mask 8 in isTargetMultiScreenSinkMask8.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                SINK_BIT_1);
    }

    /**
     * 目标设备的 多屏协同 SOURCE 设备
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetSourceDeviceSupported() {
        // Passes BIT_4, value 4, as the mask for the target's supportSourceDevice attribute.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSourceDevice",
                BIT_4);
    }

    /**
     * 目标设备dv组件的sink_service属性值等于1
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetDvSinkServiceMask1() {
        // The dvDmsdpService supportSinkService factories differ only in the mask they pass: 1
        // here, then 4, 2, 8 and the literal 15.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSinkService",
                BIT_1);
    }

    /**
     * 目标设备dv组件的sink_service属性值=4
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetDvSinkServiceMask4() {
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSinkService",
                BIT_4);
    }

    /**
     * 目标设备dv组件的sink_service属性值=2
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetDvSinkServiceMask2() {
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSinkService",
                BIT_2);
    }

    /**
     * 目标设备dv组件的sink_service属性值=8
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetDvSinkServiceMask8() {
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSinkService",
                BIT_8);
    }

    /**
     * 目标设备dv组件的sink_service属性值=15
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetDvSinkServiceMask15() {
        // 15 equals BIT_1 | BIT_2 | BIT_4 | BIT_8 and is passed as a literal rather than through a
        // constant.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSinkService",
                15);
    }
    
    /**
     * 目标设备支持平板协同：多屏协同 SINK 属性含 mask 4，与本机 SOURCE mask 4 相配
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetPadCollaborationSupported() {
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                SINK_BIT_4);
    }

    /**
     * 本机可作多屏协同 SINK 设备：SINK 属性含 mask 4
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSinkDeviceSupported() {
        // Host-side counterpart of isTargetPadCollaborationSupported: same service, attribute and
        // mask 4, but checked through isHostSupServiceAttr.
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                SINK_BIT_4);
    }

    /**
     * 本机多屏协同 SOURCE 属性含 mask 8，或 SINK 属性含 mask 2
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSourceDeviceOrSinkFlagSupported() {
        // The OR short-circuits: if the host's supportSourceDevice check with mask 8 passes, the
        // supportSinkDevice check with mask 2 never runs.
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSourceDevice",
                SOURCE_BIT_8)
                || HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                SINK_BIT_2);
    }

    /**
     * 目标设备 多屏协同SINK属性值=8
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetMultiScreenSinkMask8() {
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                BIT_8);
    }

    /**
     * 目标设备的 WirelessProjection\projectionSinkMode属性值=2
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetProjectionSinkModeTwo() {
        // Target-side projectionSinkMode with mask 2. It pairs with isHostProjectionSourceModeTwo,
        // which checks projectionSourceMode on the host with the same value.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "wirelessProjectionService",
                "projectionSinkMode",
                BIT_2);
    }

    /**
     * 目标设备 多屏协同mode =1
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTargetMultiScreenModeOne() {
        // Target-side mode attribute of multiScreenAssistantService with mask 1.
        return deviceInfo -> HiPlayUtil.isTargetSupServiceAttr(deviceInfo,
                "multiScreenAssistantService", "mode", BIT_1);
    }

    /**
     * 目标设备蓝牙扫描可见
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isFoundByBluetooth() {
        // A method reference fits AtomConstraint only if the referenced helper accepts the
        // DeviceInfo and yields a boolean. The same holds for every method-reference factory
        // below.
        return HiPlayUtil::isFindByBluetooth;
    }

    /**
     * 本机打开wifi功能
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isWifiOpen() {
        return HiPlayUtil::isWifiOpen;
    }

    /**
     * 目标设备扫描可见或者cloudMessage包含并且不是分身发现
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isFoundByWifi() {
        return HiPlayUtil::isFindByWifi;
    }

    /**
     * 收集Cloud WifiP2p支持列表中是否存在,存在就能进行WifiP2p连接
     *
     * @return 目标设备为IoT或者WIFIP2P,那么设备支持WIFIP2P通道
     */
    public static AtomConstraint isWifiP2pSupported() {
        return HiPlayUtil::isSupportWifiP2p;
    }

    /**
     * 目标和本机同一华为账号
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSameAccount() {
        return HiPlayUtil::isSameAccount;
    }

    /**
     * 目标设备收集的hilink列表中存在则说明扫描可见
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isFoundByHiLink() {
        return HiPlayUtil::isFindByHiLink;
    }

    /**
     * 目标设备收集的hilink列表或者skb列表中存在则说明扫描可见
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isFoundByHiLinkOrSoftBus() {
        // The OR short-circuits: the soft-bus lookup runs only when the HiLink check fails.
        return device -> HiPlayUtil.isFindByHiLink(device) || HiPlayUtil.isFindBySoftBus(device);
    }


    /**
     * 判断设备是不是平板
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTabletDevice() {
        // Enum constants are singletons, so == is an exact type test. A device whose type enum is
        // null fails every such comparison here instead of throwing.
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_TABLET;
    }

    /**
     * 判断设备是否为平板或者智慧屏
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTabletOrMtvDevice() {
        // Either type satisfies the check. getDeviceTypeEnum is read a second time only when the
        // first comparison fails.
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_TABLET
                || deviceInfo.getDeviceTypeEnum() == DeviceType.HW_MTV;
    }

    /**
     * 判断设备是不是电视
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isTvDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_TV;
    }

    /**
     * 判断设备是不是手机
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPhoneDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_PHONE;
    }

    /**
     * 判断设备是不是电脑
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPcDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_PC;
    }

    /**
     * 判断设备类型是不是HW_MUSIC_MAIN
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isMusicMainDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_MUSIC_MAIN;
    }

    /**
     * 判断设备类型是否为HW_SMART_BOOK
     */
    public static AtomConstraint isSmartBookDevice() {
        return device -> device.getDeviceTypeEnum() == DeviceType.HW_SMART_BOOK;
    }

    /**
     * 判断设备是不是打印机
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPrinterDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_PRINTER;
    }

    /**
     * 判断设备是不是手机平板和智慧屏
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPhoneTabletOrMtvDevice() {
        // Any of the three types passes, and the comparisons stop at the first hit.
        return deviceInfo ->
                deviceInfo.getDeviceTypeEnum() == DeviceType.HW_PHONE ||
                        deviceInfo.getDeviceTypeEnum() == DeviceType.HW_TABLET ||
                        deviceInfo.getDeviceTypeEnum() == DeviceType.HW_MTV;
    }

    /**
     * 判断设备是否为音箱
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSoundBoxDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_SOUND_BOX;
    }

    /**
     * 判断设备是否为车机
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isCarMachineDevice() {
        return deviceInfo -> deviceInfo.getDeviceTypeEnum() == DeviceType.HW_CAR_MACHINE;
    }

    /**
     * 判断本机处于亮屏状态
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isScreenOn() {
        return HiPlayUtil::isScreenOn;
    }

    /**
     * 判断本机处于息屏状态
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isScreenOff() {
        // This is a separate helper call, not the negation of isScreenOn, so the two checks are
        // answered independently by HiPlayUtil.
        return HiPlayUtil::isScreenOff;
    }

    /**
     * 本机安装有onehop
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isOnehopAppInstalledOnHost() {
        return HiPlayUtil::isHostInstalledOnehopApp;
    }

    /**
     * 本机安装有pad pro协同服务
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPadCollaborationAppInstalled() {
        return HiPlayUtil::isInstalledPadCollaborationApp;
    }

    /**
     * 判断广播中是否有br_mac
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isBrMacExists() {
        return HiPlayUtil::isExistBrMac;
    }

    /**
     * 无线投屏自动连接开关是否打开
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isWifiDisplaySwitchOn() {
        return HiPlayUtil::isWifiDisplaySwitchOn;
    }

    /**
     * 目标设备是显示类设备
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isDisplayScreenDevice() {
        return device -> device.getDeviceTypeEnum() == DeviceType.HW_DISPLAY_SCREEN;
    }

    /**
     * 目标设备支持摄像头分布式能力(相机协同)
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isDistributedCameraSupported() {
        return HiPlayUtil::isSupportDistriCamera;
    }

    /**
     * 本机的 多屏协同 SINK 设备 mask：1
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostMultiScreenSinkMask1() {
        // Host-side supportSinkDevice with mask 1, the host mirror of isTargetSinkDeviceSupported.
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSinkDevice",
                BIT_1);
    }

    /**
     * 本机的 多屏协同 SOURCE mask 为4或者1
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostMultiScreenSourceMask4Or1() {
        // Passes when the host's supportSourceDevice check accepts mask 4; otherwise it is retried
        // with mask 1. isHostMultiScreenSourceMask4 below is the mask-4 half on its own.
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSourceDevice",
                BIT_4)
                || HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSourceDevice",
                BIT_1);
    }

    /**
     * 本机的 多屏协同 SOURCE mask 为4
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostMultiScreenSourceMask4() {
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "multiScreenAssistantService",
                "supportSourceDevice",
                BIT_4);
    }

    /**
     * 本机支持PC协同
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostPcCollaborationSupported() {
        return HiPlayUtil::isHostDeviceSupportPcCollaboration;
    }

    /**
     * 本机支持平板协同
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostPadCollaborationSupported() {
        return HiPlayUtil::isHostDeviceSupportPadCollaboration;
    }

    /**
     * 本机支持投屏协同sourceMode为2
     */
    public static AtomConstraint isHostProjectionSourceModeTwo() {
        // The literal 0x2 equals BIT_2 and goes to the host-side lookup on projectionSourceMode.
        return device -> HiPlayUtil.isHostSupServiceAttr(device, "wirelessProjectionService", "projectionSourceMode", 0x2);
    }

    /**
     * 本机安装有PC Explorer应用
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isPcExplorerAppInstalled() {
        return HiPlayUtil::isInstalledPcExplorerApp;
    }

    /**
     * 本机安装有隔空共享功能
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isAirSharingAppInstalled() {
        return HiPlayUtil::isInstalledAirSharingApp;
    }

    /**
     * 本机dv组件的source_service属性值=2
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostDvSourceMask2() {
        // The host dvDmsdpService supportSourceService factories pass masks 2, 4 and 8, the
        // literal 15, and finally 1 in isDvSourceServiceSupported.
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSourceService",
                BIT_2);
    }

    /**
     * 本机dv组件的source_service属性值=4
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostDvSourceMask4() {
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSourceService",
                BIT_4);
    }

    /**
     * 本机dv组件的source_service属性值=8
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostDvSourceMask8() {
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSourceService",
                BIT_8);
    }

    /**
     * 本机dv组件的source_service属性值=15
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isHostDvSourceMask15() {
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "dvDmsdpService", "supportSourceService", 15);
    }

    /**
     * 本机dv组件的source_service属性值=1
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isDvSourceServiceSupported() {
        return deviceInfo -> HiPlayUtil.isHostSupServiceAttr(deviceInfo,
                "dvDmsdpService",
                "supportSourceService",
                BIT_1);
    }

    /**
     * 目标设备sinkSuperLauncher能力=true
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSinkSuperLauncherSupported() {
        // As a method reference, this hands the candidate DeviceInfo to
        // getAcSinkSupportSuperLauncher.
        return HiPlayUtil::getAcSinkSupportSuperLauncher;
    }

    /**
     * 本机设备sourceSuperLauncher能力=true
     *
     * @return 通过校验：true；未通过校验：false
     */
    public static AtomConstraint isSourceSuperLauncherSupported() {
        // The device argument is ignored, so every candidate gets whatever
        // getAcSourceSupportSuperLauncher returns at evaluation time.
        return device -> HiPlayUtil.getAcSourceSupportSuperLauncher();
    }

    /**
     * 支持阅读器协同或web协同
     */
    public static AtomConstraint isReaderOrWebContinuitySupported() {
        return HiPlayUtil::getAcHostSupportReaderOrWebContinuity;
    }

    /**
     * 本机支持平板到PC接续
     */
    public static AtomConstraint isPadToPcContinuitySupported() {
        // Ignores the device argument in the same way; the result depends only on the no-argument
        // helper.
        return device -> HiPlayUtil.getAcHostSupportPadToPcContinuity();
    }

    /**
     * 本机摄像头的控制端服务
     */
    public static AtomConstraint isCameraControllerSupported() {
        // Asks isHostSupServiceOn about distributeCameraControllerService and passes the candidate
        // device along with the service name.
        return device -> HiPlayUtil.isHostSupServiceOn(device, "distributeCameraControllerService");
    }
}
