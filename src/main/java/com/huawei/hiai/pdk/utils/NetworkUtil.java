/*
 * Answers connectivity questions from ConnectivityManager and WifiManager: the current network
 * type, the Wi-Fi signal level, whether a mobile, Wi-Fi, ethernet or bluetooth link is in use, and
 * a vendor Wi-Fi hint. Two private lookups, getActiveNetworkInfo and getNetworkCapabilities, do
 * the shared guarding. Each hands back an empty Optional on a null context, a missing
 * ACCESS_NETWORK_STATE grant or a system service that is not a ConnectivityManager. The public
 * methods turn that empty result into -1 or false. Methods that need Wi-Fi data check
 * ACCESS_WIFI_STATE themselves, and getWifiStrength falls back to -100.
 */
package com.huawei.hiai.pdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.android.net.wifi.WifiManagerCommonEx;

import java.util.Optional;

/**
 * 网络状态相关的功能接口
 */
public class NetworkUtil {
    /**
     * 无网络连接
     */
    private static final int UNKNOWN_NETWORK = -1;

    /**
     * TAG
     */
    private static final String TAG = "NetworkUtil";

    /**
     * 无效的Wifi强度
     */
    private static final int INVALID_WIFI_STRENGTH = -100;

    private NetworkUtil() {
    }

    /**
     * 获得当前的网络信息
     *
     * @param context 上下文
     *
     * @return 返回当前的NetworkInfo
     */
    @SuppressLint("MissingPermission")
    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "getActiveNetworkInfo, context is null");
            return Optional.empty();
        }
        // The grant check at run time guards the ConnectivityManager call that the
        // MissingPermission suppression covers.
        int grantPermission = context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "permission denied, no ACCESS_NETWORK_STATE");
            return Optional.empty();
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // instanceof also rejects a null service, so no separate null check is needed.
        if (object instanceof ConnectivityManager) {
            ConnectivityManager connectivityManager = (ConnectivityManager) object;
            // getActiveNetworkInfo may return null when no network is active, and ofNullable turns
            // that into an empty Optional.
            return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
        }
        HiAILog.e(TAG, "it's not instanceof ConnectivityManager");
        return Optional.empty();
    }

    /**
     * 获得当前网络能力
     *
     * @param context
     *
     * @return 返回连接能力
     */

    @SuppressLint("MissingPermission")
    private static Optional<NetworkCapabilities> getNetworkCapabilities(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        int grantPermission = context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "getNetworkCapabilities, permission denied, no ACCESS_NETWORK_STATE");
            return Optional.empty();
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            ConnectivityManager connectivityManager = (ConnectivityManager) object;
            // Queries the capabilities of the default network. With no active network both calls
            // can yield null, which again becomes empty.
            return Optional.ofNullable(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()));
        }
        HiAILog.e(TAG, "getNetworkCapabilities, it's not instanceof ConnectivityManager");
        return Optional.empty();
    }


    /**
     * 获得当前网络状态
     *
     * @param context Application context object
     *
     * @return 网络指示
     */
    public static int getNetworkType(Context context) {
        // Returns a ConnectivityManager.TYPE_* value taken from the legacy NetworkInfo, or -1 when
        // the lookup came back empty.
        final Optional<NetworkInfo> cm = getActiveNetworkInfo(context);
        int netType = UNKNOWN_NETWORK;
        if (cm.isPresent()) {
            netType = cm.get().getType();
        }
        return netType;
    }

    /**
     * Derives the type from transports instead of NetworkInfo. Wi-Fi is tested first, so a network
     * reporting both Wi-Fi and cellular yields TYPE_WIFI. Ethernet, bluetooth or any other
     * transport yields -1, as does an empty lookup.
     */
    public static int getNetworkTypeNew(Context context) {
        final Optional<NetworkCapabilities> cm = getNetworkCapabilities(context);
        if (!cm.isPresent()) {
            return UNKNOWN_NETWORK;
        }
        if (cm.get().hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (cm.get().hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        return UNKNOWN_NETWORK;
    }

    /**
     * 获取Wifi网络强度
     *
     * @param context Application context object
     *
     * @return wifi强度
     */
    public static int getWifiStrength(Context context) {
        // Each failure path returns -100, so a caller cannot tell a missing context, a missing
        // permission and a missing connection apart.
        if (context == null) {
            HiAILog.e(TAG, "getWifiStrength, context is null");
            return INVALID_WIFI_STRENGTH;
        }
        int grantPermission = context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "getWifiStrength, permission denied, no ACCESS_WIFI_STATE");
            return INVALID_WIFI_STRENGTH;
        }
        Object object = context.getSystemService(Context.WIFI_SERVICE);
        if (object instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) object;
            WifiInfo wifiInfoNew = wifiManager.getConnectionInfo();
            if (wifiInfoNew == null) {
                return INVALID_WIFI_STRENGTH;
            }

            // RSSI in dBm for the current connection, as reported by WifiInfo.
            return wifiInfoNew.getRssi();
        }
        return INVALID_WIFI_STRENGTH;
    }

    /**
     * 判断是否是经典蓝牙连接
     *
     * @param context Application context object
     *
     * @return 是否是经典蓝牙连接
     */

    public static boolean isBluetoothProxy(Context context) {
        // True only when the default network carries a bluetooth transport; any failed lookup
        // gives false.
        final Optional<NetworkCapabilities> cm = getNetworkCapabilities(context);
        if (!cm.isPresent()) {
            return false;
        }
        return cm.get().hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * 判断是否是热点连接
     *
     * @param context Application context object
     *
     * @return 是否是热点连接
     */
    public static boolean isHotSpotConnected(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "isHotSpotConnected, context is null");
            return false;
        }
        // A connected active network is required before any Wi-Fi permission or vendor call is
        // made, so no network means false even with the permission granted.
        if (!isNetworkConnected(context)) {
            HiAILog.i(TAG, "network is not available");
            return false;
        }
        int grantPermission = context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "isHotSpotConnected, permission denied, no ACCESS_WIFI_STATE");
            return false;
        }
        try {
            // The vendor class may be absent at run time. NoClassDefFoundError is caught, so such
            // devices get false instead of a crash.
            return WifiManagerCommonEx.getHwMeteredHint(context);
        } catch (NoClassDefFoundError error) {
            HiAILog.e(TAG, "isHotSpotConnected  method occurs NoClassDefFoundError");
        }
        return false;
    }

    /**
     * 检查Mobile网络是否已连接
     *
     * @param context Application context object
     *
     * @return Mobile网络是否已连接的结果
     */
    public static boolean isMobileConnected(Context context) {
        Optional<NetworkInfo> cm = getActiveNetworkInfo(context);
        // Requires a present, connected active network whose legacy type is TYPE_MOBILE. The
        // checks short-circuit left to right, so get is never reached on an empty Optional.
        return cm.isPresent() && cm.get().isConnected() && (cm.get().getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 检查当前网络是否已连接
     *
     * @param context Application context object
     *
     * @return 当前网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        final Optional<NetworkInfo> cm = getActiveNetworkInfo(context);
        // Only the active network is checked, so connected here means the default network is up.
        return (cm.isPresent()) && (cm.get().isConnected());
    }

    /**
     * 检查 Wifi网络是否已连接
     *
     * @param context Application context object
     *
     * @return Wifi网络是否已连接的结果
     */
    public static boolean isWifiConnected(Context context) {
        Optional<NetworkInfo> cm = getActiveNetworkInfo(context);
        return (cm.isPresent()) && (cm.get().isConnected()) && (cm.get().getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 检查有线网络是否已连接
     *
     * @param context Application context object
     *
     * @return 有线网络是否已连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isWiredConnected(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "isWiredConnected, context is null");
            return false;
        }
        // Needs the same network-state grant as the private lookups but repeats the checks itself,
        // because it asks for ethernet by type rather than for the active network.
        int grantPermission = context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            HiAILog.e(TAG, "isWiredConnected, permission denied, no ACCESS_NETWORK_STATE");
            return false;
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            ConnectivityManager connectivityManager = (ConnectivityManager) object;
            // Looks up the ethernet entry by type, so the result does not depend on which network
            // is currently the default; null means there is no such entry.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

            if (networkInfo == null) {
                HiAILog.e(TAG, "When the isWiredConnected method is Invoked, the networkInfo is null.");
                return false;
            }
            return networkInfo.isConnected();
        }
        HiAILog.e(TAG, "isWiredConnected, it's not instanceof ConnectivityManager");
        return false;
    }
}
