/*
 * Reads the device state needed to tell whether the device is in a debugging session: the USB
 * debugging setting, the plug type from the sticky battery broadcast, and the time since boot.
 * Each check gets its context from the app singleton and reports false when that isn't available
 * yet.
 */
package com.huawei.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.huawei.recsys.HwRecSysApp;

/**
 * Whether the device is being debugged over adb (USB debugging on, USB charging), for the
 * memory guard of MemoryManager.
 */
public class AdbUtil {
    private static final String TAG = "AdbUtil";

    private static final int ADB_ON = 1;

    private AdbUtil() {
    }

    /**
     * @return epoch milliseconds of the last boot
     */
    public static long getSystemBootTime() {
        // Wall-clock time minus uptime, so it shifts if the clock is changed. For example, now
        // 1,000,000 ms with 400,000 ms since boot gives 600,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * @return true if USB debugging is on
     */
    public static boolean adbStatus() {
        Context context = HwRecSysApp.getInstance();
        if (context == null) {
            return false;
        }
        // The default 0 makes a missing setting count as debugging off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == ADB_ON;
    }

    /**
     * @return true if the device is charging over USB
     */
    public static boolean usbChargingStatus() {
        Context context = HwRecSysApp.getInstance();
        if (context == null) {
            return false;
        }
        // A null receiver only returns the sticky ACTION_BATTERY_CHANGED intent and registers
        // nothing.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            Logger.warn(TAG, "no battery state");
            return false;
        }
        // Only USB counts; AC or wireless plug values give false.
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * Whether a debugging session has lasted at least the tolerance: the device has run that long
     * since its boot with USB debugging on.
     *
     * @param toleranceMillis tolerated length in milliseconds
     * @return true if the session is that long
     */
    public static boolean adbDebugTime(long toleranceMillis) {
        // elapsedRealtime includes deep sleep. For example, a tolerance of 3,600,000 with two
        // hours of uptime and debugging on gives true.
        return adbStatus() && SystemClock.elapsedRealtime() >= toleranceMillis;
    }
}
