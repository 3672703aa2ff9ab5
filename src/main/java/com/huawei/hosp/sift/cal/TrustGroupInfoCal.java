/*
 * Decides whether a device counts as trusted by comparing its trust-group entries with the
 * filter's entries. The result is true as soon as any device entry matches any condition entry on
 * both group type and visibility, and false for null or empty lists.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.TrustGroupInfo;

import java.util.List;

/**
 * 判断设备是否为可信设备
 *
 */
public class TrustGroupInfoCal implements ExpressionCal<List<TrustGroupInfo>, List<TrustGroupInfo>> {
    private static final String TAG = "TrustGroupInfoCal";

    /**
     * 判断设备是否为可信设备
     * 数组中包含一个满足要求的即符合要求
     *
     * @param compareData 设备的可信群组信息（例如：[{grouptype = 2, visibility = 2}]）
     * @param condition   筛选条件可信群组信息 （例如：[{grouptype = 2, visibility = 1}]）
     * @return true=符合，false=不符合
     */
    @Override
    public boolean calculate(List<TrustGroupInfo> compareData, List<TrustGroupInfo> condition) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", compareData, condition);
        if (compareData == null || condition == null) {
            Logger.warn(TAG, "compareData or condition is null!");
            return false;
        }
        for (TrustGroupInfo o1 : compareData) {
            for (TrustGroupInfo o2 : condition) {
                // Both fields must agree; for example, device {type 2, visibility 2} against
                // condition {type 2, visibility 1} does not match.
                boolean ret = o1.getGroupType() == o2.getGroupType() && o1.getVisibility() == o2.getVisibility();
                if (ret) {
                    return true;
                }
            }
        }
        Logger.debug(TAG, "trustGroupInfo fail to meet requirements.");
        return false;
    }
}
