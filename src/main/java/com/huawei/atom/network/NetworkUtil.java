/*
 * Reports whether the device's active network is validated or uses Wi-Fi, both read from
 * ConnectivityManager's capabilities for the active network via the application context. Each
 * public check reads the capabilities fresh. Each returns false when the context, the service, the
 * active network or its capabilities is missing.
 */
package com.huawei.atom.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.Optional;

/**
 * Network Utils
 *
 */
@DecisionflowImportable
public class NetworkUtil {
    private static final String TAG = "NetWorkUtil";

    private NetworkUtil() {
    }

    /**
     * get capabilities of the active network
     *
     * @return NetworkCapabilities optional;
     */
    private static Optional<NetworkCapabilities> getNetworkCapabilities() {
        Context context = HwRecSysApp.getInstance().getApplicationContext();
        if (context == null) {
            Logger.warn(TAG, "input context is null");
            return Optional.empty();
        }
        try {
            Object connectivityObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The instanceof test also rejects a null service, so no separate null check is
            // needed.
            if (!(connectivityObj instanceof ConnectivityManager)) {
                Logger.warn(TAG, "connectivityObj is not instanceof ConnectivityManager");
                return Optional.empty();
            }
            ConnectivityManager cManager = (ConnectivityManager) connectivityObj;
            android.net.Network network = cManager.getActiveNetwork();
            // getActiveNetwork returns null when there is no default network, such as in airplane
            // mode.
            if (network == null) {
                Logger.warn(TAG, "get wifiInfo is null");
                return Optional.empty();
            }
            // Capabilities can still be null if the network disconnects between the two calls,
            // hence ofNullable.
            return Optional.ofNullable(cManager.getNetworkCapabilities(network));
        } catch (ClassCastException exception) {
            Logger.warn(TAG, "isNetWorkAvailable: ClassCastException");
            return Optional.empty();
        }
    }

    /**
     * check Network is Available
     *
     * @return boolean; true;connect ok or false;not connect
     */
    public static boolean isNetworkAvailable() {
        NetworkCapabilities networkCapabilities = getNetworkCapabilities().orElse(null);
        if (networkCapabilities == null) {
            Logger.warn(TAG, "networkCapabilities is null");
            return false;
        }
        // VALIDATED means the system confirmed internet access, so a connected network without
        // working internet reports false.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * check wifiConnected
     *
     * @return boolean; true;wifi connect ok or false; wifi not connect
     */
    @DecisionflowImportable
    public static boolean isWifiConnected() {
        NetworkCapabilities networkCapabilities = getNetworkCapabilities().orElse(null);
        if (networkCapabilities == null) {
            Logger.warn(TAG, "networkCapabilities is null");
            return false;
        }
        // Only the transport is checked, so a Wi-Fi link without internet access still reports
        // true.
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

}
