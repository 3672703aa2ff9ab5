/*
 * Maps a device's second-level category string to a constant that also carries its first-level
 * group. A caller holding only the fine-grained name can recover the coarse group through
 * getDeviceType and then getOneCategory.
 */
package com.huawei.decision.intention.data;

public enum DeviceStatusCategory {

    /**
     * 智能音箱
     */
    SPEAKER("speakers","speaker"),

    /**
     * 移动电视
     */
    MOBILE_TV("speakers","mobiletv"),

    /**
     * 运动手表
     */
    SPORT_WATCH("watches","sportWatch"),

    /**
     * 智能手表
     */
    INTELLIGENT_WATCH("watches","intelligentWatch"),

    /**
     * 以上都不是
     */
    DEFAULT("","");

    DeviceStatusCategory(String oneCategory, String twoCategory) {
        this.oneCategory = oneCategory;
        this.twoCategory = twoCategory;
    }

    private String oneCategory;

    private String twoCategory;

    public String getOneCategory() {
        return oneCategory;
    }

    public String getTwoCategory() {
        return twoCategory;
    }

    /**
     * The match is exact and case-sensitive. For example, "sportWatch" gives SPORT_WATCH with
     * group "watches", while "sportwatch" or null gives DEFAULT.
     */
    public static DeviceStatusCategory getDeviceType(String twoCategory) {
        for
        (DeviceStatusCategory value : DeviceStatusCategory.values()) {
            if (value.getTwoCategory().equals(twoCategory)) {
                return value;
            }
        }
        return DEFAULT;
    }
}
