/*
 * Checks a device's integer bit flags against a filter expression such as "1&3|4". bitToLogic
 * replaces each numeric element with "true" when every bit of that element is set in the device
 * value, and with "false" otherwise. calculate then passes the resulting string to the inherited
 * logicCalculate, which evaluates it. A null, empty, negative or unparsable input makes bitToLogic
 * return "", and logicCalculate treats "" as false.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hosp.sift.LogicParse;

import java.util.List;

/**
 * 判断设备Bit能力是否符合能力筛选
 *
 */
public class BitAbilityCal extends LogicCalculator implements ExpressionCal<Integer, String> {
    private static final String TAG = "BitAbilityCal";

    /**
     * 将bit类型转换成逻辑表达式字符串
     * bit类型表达式1&3|4转换为逻辑表达式为true&false|false
     *
     * @param bit  bit类型筛选值表达式，将bit类型通过逻辑表达式计算
     * @param value 设备bit类型
     * @return 字符串 逻辑表达式串
     */
    public static String bitToLogic(String bit, int value) {
        if (bit == null || bit.isEmpty()) {
            Logger.warn(TAG, "bit is null or empty!");
            return "";
        }

        Logger.info(TAG, "bit = %s value = %d", bit, value);

        // A negative device value is rejected here rather than masked, so the whole expression
        // yields "" and the check fails.
        if (value < 0) {
            Logger.warn(TAG, "bitToLogic value is less than zero");
            return "";
        }

        List<String> syntax = LogicParse.elementParse(bit);
        if (syntax.isEmpty()) {
            Logger.warn(TAG, "bitToLogic parse fail");
            return "";
        }

        for (String element : syntax) {
            // The default of -1 sends an element that is not a number to the negative check below,
            // which aborts the conversion.
            int code = CommonUtil.getInteger(element, -1);
            if (code < 0) {
                Logger.warn(TAG, "element less than zero %d", code);
                return "";
            }
            // A code matches only when all of its bits are present: with value 5 (binary 101),
            // code 1 gives true, code 3 gives 5&3=1, which is not 3, so false, and code 4 gives
            // true, so "1&3|4" becomes "true&false|true".
            bit = bit.replaceFirst(element, (value & code) == code ? "true" : "false");
        }
        return bit;
    }

    /**
     * 判断设备值是否符合筛选值
     *
     * @param deviceBit   设备值
     * @param filterValue 筛选值
     * @return true条件符合，false条件不符合
     */
    @Override
    public boolean calculate(Integer deviceBit, String filterValue) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceBit, filterValue);
        if (deviceBit == null || filterValue == null || filterValue.isEmpty()) {
            Logger.warn(TAG, "compareData or condition is null or empty!");
            return false;
        }

        // An empty string from bitToLogic reaches logicCalculate, which returns false for it.
        String logic = bitToLogic(filterValue, deviceBit);
        return logicCalculate(logic);
    }
}
