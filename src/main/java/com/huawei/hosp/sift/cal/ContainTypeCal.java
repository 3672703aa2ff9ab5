/*
 * Reports whether the device's single string appears in the filter's list, using the list's
 * element equality. A null or empty value on either side gives false.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

import java.util.List;

/**
 * 判断数组的单个字符串是否符合条件
 *
 */
public class ContainTypeCal implements ExpressionCal<String, List<String>> {
    private static final String TAG = "ContainTypeCal";

    /**
     * 判断数组的单个字符串是否符合条件
     *
     * @param compareData 比较字符串（例如：'区域控制设备'）
     * @param condition   筛选值数组（例如：['区域控制设备', '个人控制设备']）
     * @return true=包含，false=不包含
     */
    @Override
    public boolean calculate(String compareData, List<String> condition) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", compareData, condition);
        if (compareData == null || compareData.isEmpty()
                || condition == null || condition.isEmpty()) {
            Logger.warn(TAG, "compareData or condition is null or empty!");
            return false;
        }

        Logger.info(TAG, "compareData = %s, condition = %s", compareData, condition.toString());
        // Matching is exact string equality per element, so case or spacing differences give
        // false.
        return condition.contains(compareData);
    }
}
