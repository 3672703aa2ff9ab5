/*
 * Maps the device's boolean flag to a filter word: true matches only "lite", false matches only
 * "full", and any other filter string matches neither.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

/**
 * 判断是否需要匹配lite设备，与设备属性组网筛选
 *
 */
public class DevicePropertyCal implements ExpressionCal<Boolean, String> {
    private static final String TAG = "DevicePropertyCal";
    private static final String LITE = "lite";
    private static final String FULL = "full";

    @Override
    public boolean calculate(Boolean deviceValue, String filterValue) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceValue, filterValue);
        // && binds tighter than ||, so the expression is two separate cases, one for each word.
        return deviceValue && LITE.equals(filterValue) || !deviceValue && FULL.equals(filterValue);
    }
}
