/*
 * Decides from the product's device type whether a daemon is needed. Phone, pad and car types need
 * it when the current user is supported. A home panel needs it unless the lite build property is
 * set. Any other type, or an empty one, does not.
 */
package com.huawei.agent.util;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.assemble.product.HwDeviceType;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.common.UserHandler;
import com.huawei.common.util.Logger;

/**
 * daemon helper on device judge whether need daemon
 */
public class DaemonHelper {
    private static final String TAG = "DaemonHelper";

    private DaemonHelper() {
    }

    private static boolean isDeviceNeedDaemon(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            Logger.warn(TAG, "device type is empty");
            return false;
        }
        boolean isDeviceNeedDaemon = deviceType.equals(HwDeviceType.HW_PHONE.getTypeName())
                || deviceType.equals(HwDeviceType.HW_PAD.getTypeName())
                || deviceType.equals(HwDeviceType.HW_CAR.getTypeName());
        // The home panel case ignores user support. It returns true unless
        // ro.build.hw_emui_lite.enable is true, and the property counts as false when absent.
        if (deviceType.equals(HwDeviceType.HW_HOME_PANEL.getTypeName())) {
            return !SystemPropertiesEx.getBoolean("ro.build.hw_emui_lite.enable", false);
        }
        // Example: a phone type with an unsupported user gives false, and an unknown type gives
        // false without checking user support.
        return isDeviceNeedDaemon && UserHandler.isUserSupported();
    }

    /**
     * judge device whether need daemon by role
     *
     * @return true if device need daemon, false device no need
     */
    public static boolean isNeedDaemon() {
        String deviceName = ProductRatGenerator.getProductRat().getDevice();
        Logger.info(TAG, "device is %s", deviceName);
        return isDeviceNeedDaemon(deviceName);
    }
}
