/*
 * Matches when the device and filter integers are equal, and a null on either side counts as no
 * match.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

/**
 * 判断整型数据是否相等
 *
 */
public class IntEqualCal implements ExpressionCal<Integer, Integer> {
    private static final String TAG = "IntEqualCal";

    @Override
    public boolean calculate(Integer compareData, Integer condition) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", compareData, condition);
        if (compareData == null || condition == null) {
            Logger.warn(TAG, "compareData or condition is null!");
            return false;
        }
        // equals compares values, whereas == on Integer objects compares references.
        return compareData.equals(condition);
    }
}
