/*
 * Stand-in for the device platform's com.huawei.system.BuildEx: the OS brand is read from a
 * system property through android.os.SystemProperties.
 */
package com.huawei.system;

import android.os.SystemProperties;

/**
 * Build information extensions.
 */
public class BuildEx {
    private static final String OS_BRAND_PROPERTY = "ro.build.os.brand";

    private BuildEx() {
    }

    public static String getOsBrand() {
        return SystemProperties.get(OS_BRAND_PROPERTY, "android");
    }
}
