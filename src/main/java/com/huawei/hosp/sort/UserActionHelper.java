/*
 * Static entry points that record device selections through UserActionDao and prune stored actions
 * by age.
 */
package com.huawei.hosp.sort;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.hosp.database.UserActionDao;

import java.util.Map;

public class UserActionHelper {
    private static final String TAG = "UserActionHelper";
    private UserActionHelper() {}

    /**
     * clean old actions
     */
    public static void cleanOldActions() {
        // 90 days in milliseconds
        new UserActionDao().deleteOlderThan(7776000000L);
    }

    /**
     * log user action
     *
     * @param params params
     */
    public static void logUserAction(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            Logger.warn(TAG, "logUserAction get empty param.");
            return;
        }
        // Only an action equal to "select" with a non-empty deviceId is stored, through
        // insertOrUpdateMfuDevice. Any other action, including a missing one, is ignored.
        String action = String.valueOf(params.get("action"));
        String deviceId = String.valueOf(params.get("deviceId"));
        if ("select".equals(action) && !TextUtils.isEmpty(deviceId)) {
            long result = new UserActionDao().insertOrUpdateMfuDevice(deviceId);
            // The DAO's result is only logged; the caller gets nothing back.
            Logger.debug(TAG, "logUserAction userAction result = %d.", result);
        }
    }
}
