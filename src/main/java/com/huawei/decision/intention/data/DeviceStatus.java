/*
 * Lists device kinds, each pairing a device formation name with a vtId. Two lookups resolve a
 * formation or a vtId back to a constant, and both return STATUS_PHONE when nothing matches.
 * Several constants share one formation: "builtinCar" is used by many car variants, and "phone"
 * and "hd" each appear twice. Some constants have an empty vtId. Lookups return the first declared
 * match, so declaration order decides which constant wins.
 */
package com.huawei.decision.intention.data;

/**
 * 设备类型枚举值
 */
public enum DeviceStatus {
    /**
     * 智能手机 状态
     */
    STATUS_PHONE("phone", "98345457574478803"),

    /**
     * AI手机
     */
    STATUS_AI_PHONE("phone", "BOTdddbf7a40e684ba295b4afab3AIphone"),

    /**
     * 音箱
     */
    STATUS_SPEAKER("speaker", "98345457574478809"),

    /**
     * 平板 状态
     */
    STATUS_PAD("pad", "98345457574478802"),

    /**
     * 运动手表
     */
    STATUS_SPORT_WATCH("sportWatch", "98345457574478805"),

    /**
     * 智能手表
     */
    STATUS_INTELLIGENT_WATCH("intelligentWatch", "98345457574478806"),

    /**
     * hd
     */
    STATUS_HD("hd", "98345457574478800"),

    /**
     * hd speaker
     */
    STATUS_HD_SPEAKER("hdSpeaker", ""),

    /**
     * HD GUEST_CONTROL_OF_HOTEL
     *
     */
    STATUS_HD_GUEST_CONTROL_OF_HOTEL("hd", "BOTb2be27cdccda45a09dff2m1baolaiwei"),

    /**
     * hicar
     */
    STATUS_HICAR("hicar", "98345457574478804"),

    /**
     * builtinCar
     */

    STATUS_BUILTIN_CAR("builtinCar", "98345457574478816"),

    /**
     * mobileTV
     */
    STATUS_MOBILE_TV("mobiletv", "98345457574478810"),

    /**
     * car bu
     */
    STATUS_CAR_BU("builtinCar", "98345457574478817"),

    /**
     * SmartBoxHome
     */
    STATUS_SMART_BOX_HOME("SmartBoxHome", ""),

    /**
     * SmartBoxTravel
     */
    STATUS_SMART_BOX_TRAVEL("SmartBoxTravel", ""),

    /**
     * SmartDeskLamp
     */
    STATUS_SMART_DESK_LAMP("SmartDeskLamp", ""),

    /**
     * ScanningPen
     */
    STATUS_SMART_SCANNING_PEN("ScanningPen", ""),

    /**
     * PortableSmartScreen 便携智能屏
     */
    STATUS_PORTABLE_SMART_SCREEN("PortableSmartScreen", ""),

    /**
     * vrglass
     */

    STATUS_VR_GLASS("vrGlass", "98345457574478818"),

    /**
     * 合作 智慧屏
     */
    STATUS_HOME_MANAGE_CENTER("HomeManageCenter", "98345457574478822"),

    /**
     * X1车
     */
    STATUS_X1_CAR("builtinCar", "BOTb2be27cdccda45a09dff2fbuiltinCar"),

    /**
     * X2
     */
    STATUS_X2_CAR("builtinCar", "BOTcddf7bd0073649a7be9520796ce252X2"),

    /**
     * F2
     */
    STATUS_F2_CAR("builtinCar", "BOTda70d094f98b412b9b012be2a7fed6F2"),

    /**
     * X4
     */
    STATUS_X4_CAR("builtinCar", "BOT05f77131704b4cdfbaf5e36fa0d785X4"),

    /**
     * F1 车机
     */
    STATUS_F1_CAR("builtinCar", "BOTd8932a2b4f504ade8f9eadd2d112e9de"),

    /**
     * N50车机
     */
    STATUS_N50_CAR("builtinCar", "BOTa73f1527a23442e0bcafad5c92ffaN50"),

    /**
     * HomePanel
     */
    STATUS_HOME_PANEL("HomePanel", ""),

    /**
     * IdeaHub
     */
    STATUS_IDEA_HUB("ideahub", ""),

    /**
     * 车机
     */
    STATUS_TOYOTA_CAR("builtinCar", "98345457574478823"),

    /**
     * 高端车机
     */
    STATUS_HIGH_TOYOTA_CAR("builtinCar", "BOT707ac0302a054699a7c876TOYOTAMMHI"),

    /**
     * ICSP车机
     */
    STATUS_ICSP_CAR_BU("builtinCar", "BOTe1c20be858124eb583fa2a59ead2bc84"),

    /**
     * x1ev车机
     */
    STATUS_X1_EV_CAR("builtinCar", "BOT3b0668c7aebc480596ec3bbuiltinCar"),
    /**
     * 全屋音箱
     *
     */
    STATUS_WHOLE_HOUSE("AiLifeAudio", ""),

    /**
     * 机器人
     */
    ROBOT("robot", "BOT927ca8fafb3949fa825d0a57988bf262"),;

    /**
     * Not unique across constants, so one formation string can stand for several devices.
     */
    private String deviceFormation;

    /**
     * Compared as an exact string by getVtId and by callers such as the builtin-car filter.
     */
    private String vtId;

    DeviceStatus(String deviceFormation, String vtId) {
        this.deviceFormation = deviceFormation;
        this.vtId = vtId;
    }

    /**
     * Case-sensitive scan in declaration order. For example, "builtinCar" returns
     * STATUS_BUILTIN_CAR, never a later car variant, and "hd" returns STATUS_HD.
     */
    public static DeviceStatus getDeviceType(String type) {
        for (DeviceStatus status : DeviceStatus.values()) {
            if (status.getDeviceFormation().equals(type)) {
                return status;
            }
        }
        // Unknown or null input falls back to STATUS_PHONE, so callers cannot tell an unmatched
        // formation apart from a real phone.
        return STATUS_PHONE;
    }

    public String getDeviceFormation() {
        return deviceFormation;
    }

    public String getVtId() {
        return vtId;
    }

    /**
     * Exact match on vtId in declaration order. Any unmatched or null vtId returns STATUS_PHONE.
     */
    public static DeviceStatus getVtId(String vtId) {
        for (DeviceStatus status : DeviceStatus.values()) {
            if (status.getVtId().equals(vtId)) {
                return status;
            }
        }
        return STATUS_PHONE;
    }
}
