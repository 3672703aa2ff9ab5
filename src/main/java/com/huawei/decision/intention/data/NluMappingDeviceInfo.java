/*
 * Lists the device types known to the NLU mapping with their string forms, and resolves a string
 * back to a constant, falling back to DEFAULT.
 */
package com.huawei.decision.intention.data;

public enum NluMappingDeviceInfo {

    /**
     * 手机
     */
    PHONE("phone"),

    /**
     * 平板
     */
    TABLET("tablet"),

    /**
     * 电视
     */
    TV("tv"),

    /**
     * 音箱
     */
    SPEAKER("speaker"),

    /**
     * 车机
     */
    CAR("car"),

    /**
     * 手表
     */
    WATCH("watch"),

    /**
     * 移动电视
     */
    MOBILE_TV("mobiletv"),

    /**
     * 智能手表
     */
    INTELLIGENT_WATCH("intelligentwatch"),

    /**
     * 运动手表
     */
    SPORTS_WATCH("sportswatch"),

    /**
     * 音箱类
     */
    SPEAKERS("speakers"),

    /**
     * 儿童手表
     */
    CHILDREN_WATCH("childrenwatch"),

    /**
     * 便携智慧屏
     */
    PORTABLE_SMART_SCREEN("PortableSmartScreen"),

    /**
     * 智能台灯
     */
    SMART_DESK_LAMP("SmartDeskLamp"),

    /**
     * 智能盒子（家）
     */
    SMART_BOX_HOME("SmartBoxHome"),

    /**
     * 智能盒子（行）
     */
    SMART_BOX_TRAVEL("SmartBoxTravel"),

    /**
     * 智能面板Homepanel
     */
    HOME_PANEL("HomePanel"),

    /**
     * 未知设备
     */
    DEFAULT("");

    NluMappingDeviceInfo(String deviceType) {
        this.deviceType = deviceType;
    }

    private String deviceType;

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Scans values() in declaration order with an exact, case-sensitive equals, and since all
     * strings are distinct at most one matches. For example, "speakers" gives SPEAKERS rather than
     * SPEAKER, and "PortableSmartScreen" matches but "portablesmartscreen" gives DEFAULT. Null
     * also gives DEFAULT because equals(null) is false.
     */
    public static NluMappingDeviceInfo getDeviceType(String deviceType) {
        for (NluMappingDeviceInfo value : NluMappingDeviceInfo.values()) {
            if (value.getDeviceType().equals(deviceType)) {
                return value;
            }
        }
        return DEFAULT;
    }
}
