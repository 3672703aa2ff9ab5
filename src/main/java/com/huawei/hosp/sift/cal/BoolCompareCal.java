/*
 * Matches a device boolean against a filter boolean by equality, and a null on either side counts
 * as no match.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

/**
 * 判断bool类型数据是否等值
 *
 */
public class BoolCompareCal implements ExpressionCal<Boolean, Boolean> {
    private static final String TAG = "BoolCompareCal";

    @Override
    public boolean calculate(Boolean deviceValue, Boolean filterValue) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceValue, filterValue);
        if (deviceValue == null || filterValue == null) {
            Logger.warn(TAG, "compareData or condition is null!");
            return false;
        }
        // equals compares the wrapped values, so two distinct Boolean objects holding the same
        // value still match.
        return deviceValue.equals(filterValue);
    }
}
