/*
 * Status codes for device features, 1 for open and 2 for close. Every feature uses the same two
 * numbers, so a code alone does not say which feature it belongs to.
 */
package com.huawei.recsys.broadcast;

/**
 * 广播常量
 *
 */
public interface BroadcastStatusContants {
    int GPS_OPEN = 1;
    int GPS_CLOSE = 2;
    int AIRPLANEMODE_OPEN = 1;
    int AIRPLANEMODE_CLOSE = 2;
    int BLUETOOTH_OPEN = 1;
    int BLUETOOTH_CLOSE = 2;
    int WIFI_OPEN = 1;
    int WIFI_CLOSE = 2;
    int NET_OPEN = 1;
    int NET_CLOSE = 2;
    int AUTO_ROTATION_OPEN = 1;
    int AUTO_ROTATION_CLOSE = 2;
    int COMFORT_OPEN = 1;
    int COMFORT_CLOSE = 2;
    int HEADSETPLUG_OPEN = 1;
    int HEADSETPLUG_CLOSE = 2;
}
