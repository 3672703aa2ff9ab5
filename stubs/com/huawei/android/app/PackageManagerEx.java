/*
 * Stand-in for the device platform's com.huawei.android.app.PackageManagerEx. Vendor system
 * features are not known here, so none is present.
 */
package com.huawei.android.app;

/**
 * Package manager extensions.
 */
public class PackageManagerEx {
    private PackageManagerEx() {
    }

    public static boolean hasHwSystemFeature(String name) {
        return false;
    }
}
