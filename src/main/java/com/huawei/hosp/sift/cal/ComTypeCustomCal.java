/*
 * Decides whether a device's communication-type integer satisfies a filter value. calculate
 * rejects a null or zero device value and then lets isMetCondition choose a mode from the filter's
 * bits. A filter whose bits all lie in the low nibble uses the single-rule checks, and one whose
 * bits all lie in 0xF000F uses the OR check. The two exact constants BLUE_ONLY_PATTERN and
 * WIFI_ONLY_PATTERN test the device's low nibble, and any other filter fails. The small private
 * helpers wrap the bitwise operators used by all these paths.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

/**
 * 判断 ComType属性 符合能力筛选
 * 支持单规则、或规则、仅蓝牙、仅WIFI四种筛选模式
 *
 */
public class ComTypeCustomCal implements ExpressionCal<Integer, Integer> {
    private static final String TAG = "ComTypeCustomCal";

    /**
     * 单规则属性掩码
     */
    private static final int SINGLE_PATTERN = 0xF;

    /**
     * 非单规则设置中，该范围值，表示仅在该规则模式下筛选，布尔与
     */
    private static final int BLUE_ONLY_PATTERN = 0x3FFFF;

    /**
     * 非单规则设置中，该范围值，表示仅在该规则模式下筛选，布尔与
     */
    private static final int WIFI_ONLY_PATTERN = 0xFFFF0004;

    /**
     * 非单规则设置中，该范围值，表示为“或”规则，可有交集，不可为空集
     */
    private static final int OR_PATTERN = 0xF000F;

    /**
     * 设备当前属性 仅蓝牙连接(极低功耗模式)
     */
    private static final int BULE_MODE_ONE_CURCOMTYPE = 0x1;
    /**
     * 设备当前属性 仅信令通道蓝牙连接(极低功耗模式)
     */
    private static final int BULE_MODE_TWO_CURCOMTYPE = 0x2;

    /**
     * 设备当前属性 仅蓝牙连接
     */
    private static final int BLUE_CURCOMTYPE = 0x3;

    /**
     * 设备当前属性 仅wifi连接
     */
    private static final int WIFI_CURCOMTYPE = 0x4;

    /**
     * 仅蓝牙连接(极低功耗模式)
     *
     * @param curComType 当前设备状态
     * @return true=成功匹配,false=未匹配
     */
    private boolean isMetBlueOnly(int curComType) {
        // Only the device's low nibble counts, and it must equal exactly 1 or 2; for example, 0x13
        // masks to 3 and fails.
        int blueValue = bitwiseAnd(SINGLE_PATTERN, curComType);
        return blueValue == BULE_MODE_ONE_CURCOMTYPE || blueValue == BULE_MODE_TWO_CURCOMTYPE;
    }

    /**
     * 判断 设备属性是否满足筛选属性范围
     *
     * @param filterComType 筛选属性范围
     * @param deviceComType 设备属性范围
     * @return true=成功匹配,false=未匹配
     */
    private boolean isMetCondition(int filterComType, int deviceComType) {
        // The order of these checks matters: any filter that fits in 0xF also fits in 0xF000F, so
        // testing the single pattern first keeps single-rule filters out of the OR path. A filter
        // of 0 also lands here and then fails as unsupported.
        if (isPattern(filterComType, SINGLE_PATTERN)) {
            Logger.debug(TAG, "this is singlePattern.");
            return isMetSingleAndCondition(filterComType, deviceComType);
        } else if (isPattern(filterComType, OR_PATTERN)) {
            Logger.debug(TAG, "this is orPattern.");
            return isMetOrCondition(filterComType, deviceComType);
        } else if (filterComType == BLUE_ONLY_PATTERN) {
            Logger.debug(TAG, "this is blueOnly Pattern.");
            return isMetBlueOnly(deviceComType);
        } else if (filterComType == WIFI_ONLY_PATTERN) {
            Logger.debug(TAG, "this is wifiOnly Pattern.");
            return isMetWifiOnly(deviceComType);
        } else {
            Logger.debug(TAG, "Not support the type %s.", Integer.toHexString(filterComType));
            return false;
        }
    }

    /**
     * OR条件匹配
     *
     * @param filterComType 筛选属性范围
     * @param deviceComType 设备属性范围
     * @return true=成功匹配,false=未匹配
     */
    private boolean isMetOrCondition(int filterComType, int deviceComType) {
        // The filter's upper nibble (bits 16 to 19) and its low nibble are two alternatives. With
        // filter 0x30004 and device 0x1, the head is 3 and the low part is 4, (3&1)|(4&1) = 1, so
        // the result is true.
        int hexHead = hexBitwiseShift(filterComType, -4);
        int hexLow = bitwiseAnd(filterComType, 0xF);
        return bitwiseOr(bitwiseAnd(hexHead, deviceComType), bitwiseAnd(hexLow, deviceComType)) != 0;
    }

    /**
     * 单规则单值判断
     *
     * @param filterComType 筛选属性范围
     * @param deviceComType 设备属性范围
     * @return true=成功匹配,false=未匹配
     */
    private boolean isMetSingleAndCondition(int filterComType, int deviceComType) {
        // Filter 7 (3|4) requires the masked device value to be 5, 6 or 7. Device 0x5 passes,
        // while device 0x4 gives 4 and fails.
        if (filterComType == bitwiseOr(0x3, 0x4)) {
            int value = bitwiseAnd(filterComType, deviceComType);
            return value == bitwiseOr(0x1, 0x4) || value == bitwiseOr(0x2, 0x4)
                    || value == filterComType;
        } else if (filterComType == 0x3 || filterComType == 0x4) {
            // For filter 3 or 4, any shared bit is enough; for example, filter 3 with device 2
            // matches.
            return bitwiseAnd(filterComType, deviceComType) != 0;
        } else {
            Logger.debug(TAG, "Not support the type %s.", Integer.toHexString(filterComType));
            return false;
        }
    }

    /**
     * 仅Wifi匹配
     *
     * @param curComType 当前设备状态
     * @return true=成功匹配,false=未匹配
     */
    private boolean isMetWifiOnly(int curComType) {
        // Matches only when the device's low nibble is exactly 4; for example, 0x14 passes and 0x5
        // fails.
        int value = bitwiseAnd(0xF, curComType);
        return value == WIFI_CURCOMTYPE;
    }

    /**
     * 判断 ComType属性 是否满足筛选值
     *
     * @param filterValue 筛选属性范围
     * @param deviceValue 设备属性范围
     * @return true=成功匹配,false=未匹配
     */
    @Override
    public boolean calculate(Integer deviceValue, Integer filterValue) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceValue, filterValue);
        // A zero device value means no communication type is reported, so it fails before any
        // pattern is examined.
        if (deviceValue == null || deviceValue == 0) {
            Logger.warn(TAG, "deviceAbility not exist curComType.");
            return false;
        }
        return isMetCondition(filterValue, deviceValue);
    }

    private int bitwiseAnd(int num1, int num2) {
        return num1 & num2;
    }

    private int bitwiseOr(int num1, int num2) {
        return num1 | num2;
    }

    /**
     * A positive digit count shifts left by four bits per hex digit, and a negative count shifts
     * right with sign extension; for example, (0x30004, -4) gives 0x3.
     */
    private int hexBitwiseShift(int num, int digit) {
        if (digit > 0) {
            return num << (digit * 4);
        } else {
            return num >> ((-digit) * 4);
        }
    }

    /**
     * True when bit has no set bits outside pattern; for example, 0x7 fits 0xF, while 0x10 does
     * not.
     */
    private boolean isPattern(int bit, int pattern) {
        return (bit & pattern) == bit;
    }
}
