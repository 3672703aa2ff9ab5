/*
 * Stand-in for the device platform's com.huawei.android.net.wifi.WifiManagerEx: looks the network
 * up among android.net.wifi.WifiManager's configured networks.
 */
package com.huawei.android.net.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi extensions.
 */
public class WifiManagerEx {
    private WifiManagerEx() {
    }

    /**
     * The configured network with this id, or null.
     */
    public static WifiConfiguration getWifiConfigurationForNetworkId(WifiManager wifiManager, int networkId) {
        if (wifiManager == null) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (config != null && config.networkId == networkId) {
                return config;
            }
        }
        return null;
    }
}
