/*
 * Stand-in for the device's ability bundle manager. This device has none: no bundle is found.
 */
package com.huawei.ohos.localability;

import android.text.TextUtils;

import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.BundlePackInfo;

import java.util.Optional;

/**
 * Reads bundle information from the ability bundle manager. This device has no ability bundle
 * manager, so no bundle is found: lookups answer empty, as their callers handle a missing bundle.
 */
public class BundleAdapter {
    private BundleAdapter() {
    }

    /**
     * Bundle information of a bundle on a device.
     *
     * @param deviceId device id
     * @param bundleName bundle name
     * @param flags what to include
     * @return the information, empty when the bundle is not found
     */
    public static Optional<BundleInfo> getBundleInfo(String deviceId, String bundleName, int flags) {
        if (TextUtils.isEmpty(bundleName)) {
            throw new IllegalArgumentException("bundleName is empty");
        }
        return Optional.empty();
    }

    /**
     * Pack information of a local bundle.
     *
     * @param bundleName bundle name
     * @param flags what to include
     * @return the information, null when the bundle is not found
     */
    public static BundlePackInfo getBundlePackInfo(String bundleName, int flags) {
        if (TextUtils.isEmpty(bundleName)) {
            throw new IllegalArgumentException("bundleName is empty");
        }
        return null;
    }
}
