/*
 * Caches whether the current Android user is an admin user, and other code reads that cache
 * through isUserSupported. The volatile flag starts as true, and only init can overwrite it, once
 * it gets a UserManager. A headless system user, a null context or a failed service lookup leaves
 * the earlier value, so before init or in those cases the check passes.
 */
package com.huawei.common;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.common.util.Logger;

/**
 * 系统用户相关操作
 *
 */
public final class UserHandler {
    private static final String TAG = "UserHandler";
    private static final String HEADLESS_SYSTEM_USER = "ro.fw.mu.headless_system_user";

    /**
     * Volatile, so a value written by init on one thread is seen by readers on other threads.
     */
    private static volatile boolean isUserSupported = true;

    private UserHandler() {
    }

    /**
     * UserHandler init
     *
     * @param context context
     */
    public static void init(Context context) {
        // 无界面系统（headless system user）时，跳过用户类型检查
        if (isHeadlessSystemUser()) {
            Logger.info(TAG, "Current device support headless, ignore user check.");
            // Returns before the null check, so on a headless device init succeeds even with a
            // null context.
            return;
        }

        if (context == null) {
            Logger.error(TAG, "Cant init cause by null context.");
            return;
        }

        Object objUserManager = context.getSystemService(Context.USER_SERVICE);
        // Any result that is not a UserManager leaves the flag unchanged.
        if (objUserManager instanceof UserManager) {
            // checkUserType
            isUserSupported = UserManagerEx.isAdminUser((UserManager) objUserManager);
            Logger.info(TAG, "Operation on current user is supported: %s.", isUserSupported);
        } else {
            Logger.error(TAG, "Get userManager failed.");
        }
    }

    /**
     * device support headless
     *
     * @return if true，support headless; else，not support headless
     */
    private static boolean isHeadlessSystemUser() {
        // A missing property reads as false, so the admin check goes ahead.
        return SystemPropertiesEx.getBoolean(HEADLESS_SYSTEM_USER, false);
    }

    /**
     * 当前用户类型检查
     *
     * @return true if operations on the current user are supported
     */
    public static boolean isUserSupported() {
        return isUserSupported;
    }
}
