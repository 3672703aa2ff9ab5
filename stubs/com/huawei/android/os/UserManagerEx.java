/*
 * Stand-in for the device platform's com.huawei.android.os.UserManagerEx: hands on to
 * android.os.UserManager.
 */
package com.huawei.android.os;

import android.os.UserManager;

/**
 * User queries through android.os.UserManager.
 */
public class UserManagerEx {
    private UserManagerEx() {
    }

    public static boolean isAdminUser(UserManager userManager) {
        return userManager != null && userManager.isAdminUser();
    }
}
