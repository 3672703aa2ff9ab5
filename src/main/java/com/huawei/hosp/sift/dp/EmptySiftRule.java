/*
 * Fallback rule that rejects devices. sift logs a warning and returns false, and the filter code
 * is FilterCode.UNKNOWN.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.common.util.Logger;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.sift.base.FilterCode;
import com.huawei.hosp.sift.base.SiftRule;

/**
 * 规则筛选空实现
 *
 */
public class EmptySiftRule implements SiftRule {
    /**
     * TAG
     */
    private static final String TAG = "EmptySiftRule";

    @Override
    public int getFilterCode() {
        return FilterCode.UNKNOWN.getValue();
    }

    @Override
    public boolean sift(DeviceAbility devAbility) {
        Logger.warn(TAG, "unrecognized filter rule, filter rule exception!");
        // Any device checked by this rule fails it.
        return false;
    }
}
