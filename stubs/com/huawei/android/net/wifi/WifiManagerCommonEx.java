/*
 * Stand-in for the device platform's com.huawei.android.net.wifi.WifiManagerCommonEx: the metered
 * hint comes from android.net.ConnectivityManager.
 */
package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Wi-Fi extensions.
 */
public class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    public static boolean getHwMeteredHint(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return service instanceof ConnectivityManager && ((ConnectivityManager) service).isActiveNetworkMetered();
    }
}
