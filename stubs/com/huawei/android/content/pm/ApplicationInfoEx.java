/*
 * Stand-in for the device platform's com.huawei.android.content.pm.ApplicationInfoEx. Vendor
 * flags are not set by this platform, so they read 0.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

/**
 * Vendor view of an ApplicationInfo.
 */
public class ApplicationInfoEx {
    public ApplicationInfoEx(ApplicationInfo applicationInfo) {
    }

    public int getHwFlags() {
        return 0;
    }
}
