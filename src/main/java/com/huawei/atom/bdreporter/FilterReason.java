/*
 * Enumerates the reasons a device is filtered out, each with a fixed int value from 1 to 34.
 * EmcomReporter.addFilterReason stores getValue() on a DeviceInfo, and toFilteredDevicesJson later
 * joins the stored values with "&". The report therefore carries these numbers, not the constant
 * names or ordinals.
 */
package com.huawei.atom.bdreporter;

/**
 * 过滤设备原因
 * 设备过滤原因，导致设备最终没有上报ds,则进行该埋点上报
 */
public enum FilterReason {
    /**
     * 未安装隔空共享
     */
    NOT_INSTALLED_AIR_SHARING_APP(1),
    /**
     * 屏幕关闭
     */
    SCREEN_OFF(2),
    /**
     * 无线显示开关未打开
     */
    WIFI_DISPLAY_SWITCH_OFF(3),
    /**
     * 未安装PC互联
     */
    NOT_INSTALLED_PC_EXPLORER_APP(4),
    /**
     * 个人手机和平板分组下，设备能力如果dvdmsdp服务属性不含15
     */
    NOT_HOST_DVDMSDP_SERVICE_ATTR_FIFTEEN(5),
    /**
     * 个人手机和平板分组下，对端设备能力不含dvdmsdp服务属性15
     */
    NOT_SUP_TARGET_DVDMSDP_SERVICE_ATTR_FIFTEEN(6),
    /**
     * 如果设备能力支持含dvdmsdp的服务属性15，但不是相同帐号
     */
    NOT_SAME_ACCOUNT(7),
    /**
     * 手机跟平板多屏协同，本端能力，不含dvdmsdp服务属性4
     */
    NOT_SUP_HOST_DVDMSDP_SERVICE_ATTR_FOUR(8),
    /**
     * 手机跟平板多屏协同，对端能力不含dvdmsdp4
     */
    NOT_SUP_TARGET_DVDMSDP_SERVICE_ATTR_FOUR(9),
    /**
     * 本端能力不含多屏扩展功能
     */
    NOT_HOST_DEVICE_SUPPORT_PC_COLLABORATION(10),
    /**
     * 手机跟平板多屏协同，本端能力，不含mas服务属性4
     */
    NOT_SUP_HOST_MULTISCREEN_ASSISTANT_SERVICE_ATTR_FOUR(11),
    /**
     * pad协同场景，不是分布式1+X内的单向场景
     */
    NOT_HOST_DEVICE_SUPPORT_PAD_COLLABORATION(12),
    /**
     * 未安装平板协同应用
     */
    NOT_INSTALLED_PAD_COLLABORATION_APP(13),
    /**
     * Mas服务属性1，服务域名无法识别ModeOne
     */
    NOT_SUP_TARGET_MULTISCREEN_ASSISTANT_SERVICE_ATTR_ONE(14),
    /**
     * hilink和软总线无法获取信息
     */
    NOT_FIND_BY_HILINK_OR_SOFTBUS(15),
    /**
     * Sup能力，无法读取服务属性
     */
    NOT_SUP_HOST_SUP_SERVICE_ON(16),
    /**
     * 本端能力，不含dvdmsdp服务属性1
     */
    NOT_SUP_HOST_DVDMSDP_SERVICE_ATTR_ONE(17),
    /**
     * 手机拍照和虚拟摄像头分布式开关关闭
     */
    NOT_SUPPORT_DISTRI_CAMERA(18),
    /**
     * 对端能力，不含dvdmsdp服务属性1
     */
    NOT_SUP_TARGET_DVDMSDP_SERVICE_ATTR_ONE(19),
    /**
     * 本端，不含Mas服务属性1
     */
    NOT_SUP_HOST_MULTISCREEN_ASSISTANT_SERVICE_ATTR_ONE(20),
    /**
     * 未安装一碰即连
     */
    NOT_HOST_INSTALLED_ONE_HOP_APP(21),
    /**
     * 个人手机和平板分组下，对端能力不含mas服务属性4
     */
    NOT_SUP_TARGET_MULTISCREEN_ASSISTANT_SERVICE_ATTR_FOUR(22),
    /**
     * 本端含mas服务属性ModeOne，对端能力未识别到ModeOne
     */
    NOT_SUP_TARGET_MULTISCREEN_ASSISTANT_SERVICE_ATTR_MODE_ONE(23),
    /**
     * 本端能力，不含支持连接电子墨水屏或者网页跨端接续功能
     */
    NOT_HOST_SUPPORT_READER_OR_WEB_CONTINUITY(24),
    /**
     * 本端能力，个人手机与平板分组时，不含Mas服务属性8
     */
    NOT_SUP_HOST_MULTISCREEN_ASSISTANT_SERVICE_ATTR_EIGHT(25),
    /**
     * 手机与平板不支持pad转pc跨端接续策略
     */
    NOT_HOST_SUPPORT_PAD_TO_PC_CONTINUITY(26),
    /**
     * 本端能力，不含无线投屏服务属性2
     */
    NOT_SUP_HOST_WIRELESS_PROJECTION_SERVICE_ATTR_TWO(27),
    /**
     * source端不支持超级桌面
     */
    NOT_AC_SOURCE_SUPPORT_SUPER_LAUNCHER(28),
    /**
     * sink端不支持超级桌面
     */
    NOT_AC_SINK_SUPPORT_SUPER_LAUNCHER(29),
    /**
     * hilink无法获取能力信息
     */
    NOT_FIND_BY_HILINK(30),
    /**
     * 源端无PAD车机协同能力
     */
    NOT_AC_SOURCE_SUPPORT_PAD_CAR_COLLABORATION(31),
    /**
     * 目的端无PAD车机协同能力
     */
    NOT_AC_SINK_SUPPORT_PAD_CAR_COLLABORATION(32),
    /**
     * 算法类型为单系统类型,不支持同账号下其他平板设备上的设备
     */
    NOT_SINGLE_SYSTEM_TYPE(33),
    /**
     * 算法类型为双转单设备版本,不支持其他平板设备上的平板、电视等设备
     */
    NOT_DUAL_TO_SINGLE_DEVICE_VERSION(34),
    /**
     * The lone semicolon closes the constant list after the trailing comma on the last constant,
     * which the language allows.
     */
    ;

    /**
     * Assigned only in the constructor. Values run 1 to 34 in declaration order, so each equals
     * the ordinal plus one. Reports must still use this field, since inserting a constant would
     * shift ordinals but not these values.
     */
    private int value;

    /**
     * Enum constructors are implicitly private, so only the constants above supply values.
     */
    FilterReason(int value) {
        this.value = value;
    }

    /**
     * Returns the number written into filterReason, e.g. SCREEN_OFF gives 2 and NOT_SAME_ACCOUNT
     * gives 7, and the two together appear as "2&7".
     */
    public int getValue() {
        return this.value;
    }
}
