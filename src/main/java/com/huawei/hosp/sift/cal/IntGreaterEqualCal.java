/*
 * Matches when the device integer is greater than or equal to the filter integer, and a null on
 * either side fails.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

/**
 * 判断整型数据是否满足大于等于
 *
 */
public class IntGreaterEqualCal implements ExpressionCal<Integer, Integer> {
    private static final String TAG = "IntGreaterEqualCal";

    @Override
    public boolean calculate(Integer deviceValue, Integer filterValue) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceValue, filterValue);
        if (deviceValue == null || filterValue == null) {
            Logger.warn(TAG, "compareData or condition is null!");
            return false;
        }
        // Both values unbox to int before the comparison; for example, device 10 with filter 10
        // gives true.
        return (deviceValue >= filterValue);
    }
}
