/*
 * Maps checkpoint keys, most of them rule keys, to numeric filter codes that rules report through
 * getFilterCode. valueOfKey scans the constants in declaration order and returns the first exact
 * match. For a null, empty or unlisted key it returns UNKNOWN's -1.
 */
package com.huawei.hosp.sift.base;

import android.text.TextUtils;

import com.huawei.common.util.Logger;

/**
 * 过滤器检查点
 */
public enum FilterCode {
    /**
     * Related checkpoints share a high byte: both "system/" keys use 0x02, the six installation
     * and version codes use 0x06, and the four "privacyControl/" keys use 0x09.
     */
    DEVTYPE_FILTER_CODE("devType", 0x0101),

    HARMONY_VERSION_FILTER_CODE("system/harmonyVersion", 0x0201),

    HARMONY_APILEVEL_FILTER_CODE("system/harmonyApiLevel", 0x0202),

    GROUPTYPE_FILTER_CODE("groupType", 0x0301),

    HARDWARE_FILTER_CODE("hardware", 0x0401),

    SAFILTER_FILTER_CODE("saFilter", 0x0501),

    // 系统未安装harmony
    NOT_INSTALLED_HARMONY_AND_NOT_SUPPORT_FREE_INSTALLATION("NOT_INSTALLED_HARMONY_AND_NOT_SUPPORT_FREE_INSTALLATION", 0x0601),

    NOT_INSTALLED_HARMONY_AND_SUPPORT_FREE_INSTALLATION("NOT_INSTALLED_HARMONY_AND_SUPPORT_FREE_INSTALLATION", 0x0602),

    // 触发方harmony版本过低
    SENDER_HARMONY_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION("SENDER_HARMONY_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION", 0x0603),

    SENDER_HARMONY_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION("SENDER_HARMONY_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION", 0x0604),

    RECEIVER_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION("RECEIVER_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION", 0x0605),

    RECEIVER_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION("RECEIVER_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION", 0x0606),

    CURCOMTYPE_FILTER_CODE("curComType", 0x0701),

    TRUSTGROUPINFO_FILTER_CODE("trustGroupInfo", 0X0801),

    MICROPHONESWITCH_FILTER_CODE("privacyControl/microphoneSwitch", 0X0901),

    CAMERASWITCH_FILTER_CODE("privacyControl/cameraSwitch", 0X0902),

    LOCATIONSWITCH_FILTER_CODE("privacyControl/locationSwitch", 0X0903),

    HEALTHSENSORSWITCH_FILTER_CODE("privacyControl/healthSensorSwitch", 0X0904),

    DVDMSDPSERVICE_FILTER_CODE("dvDmsdpService/status", 0x0A01),

    SUPPORTSINKSERVICE_FILTER_CODE("dvDmsdpService/supportSinkService", 0x0A02),

    DEV_PROPERTY_FILTER_CODE("deviceProperty", 0X0B01),

    /**
     * Returned for every failed lookup; valueOfKey("UNKNOWN") also gives -1.
     */
    UNKNOWN("UNKNOWN", -1);

    private static final String TAG = "FilterCode";

    private String key;

    private int value;

    FilterCode(String key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * valueOfKey
     *
     * @param key 过滤器检测点的key
     * @return 过滤器检测点的类型值
     */
    public static int valueOfKey(String key) {
        // TextUtils.isEmpty treats null and "" alike, so both return -1 with a warning.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "query filterCode key is empty !");
            return UNKNOWN.value;
        }
        for (FilterCode item : values()) {
            // Matching uses case-sensitive equals: "DevType" matches nothing and gives -1, while
            // "devType" gives 0x0101 (257).
            if (item.key.equals(key)) {
                return item.value;
            }
        }
        return UNKNOWN.value;
    }

    public int getValue() {
        return value;
    }
}
