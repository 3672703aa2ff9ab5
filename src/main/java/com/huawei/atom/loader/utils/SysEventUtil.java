/*
 * Checks how long ago an app was first installed. getAppInstalledDate reads the package's
 * firstInstallTime from the PackageManager and converts it to a Date. isAppInstalledWithinDays
 * formats that date as yyyy-MM-dd and counts whole days from it to today. Missing input or a
 * failed lookup makes getAppInstalledDate return empty, which the public method treats as true.
 */
package com.huawei.atom.loader.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.recsys.HwRecSysApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

/**
 * system event class
 *
 */
public class SysEventUtil {
    private static final String TAG = "RawSysEventUtil";

    /**
     * An install date that formats to this day is treated as not found and gives false rather than
     * the day count.
     */
    private static final String PREVIOUS_DAY = "2000-01-01";

    private static final String FORMAT_WITHOUT_HOUR = "yyyy-MM-dd";

    private SysEventUtil() {
    }

    /**
     * get the app's first install time
     *
     * @param packageName package name of app
     * @return the app's first install time
     */
    private static Optional<Date> getAppInstalledDate(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "getAppInstalledDate: app is null");
            return Optional.empty();
        }

        Context context = HwRecSysApp.getInstance().getApplicationContext();
        if (context == null) {
            Logger.warn(TAG, "input context is null");
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.warn(TAG, "packageManager is null");
            return Optional.empty();
        }

        try {
            // Flags 0 asks only for basic package info; an unknown package throws
            // NameNotFoundException, caught below.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            long installTime = info.firstInstallTime;
            Logger.info(TAG, "app:%s first install time is %d", packageName, installTime);
            return Optional.of(TimeUtil.parseTimeLongToDate(installTime));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "app:%s first install time not found", packageName);
            return Optional.empty();
        }
    }

    /**
     * whether app install in days
     *
     * @param endDay number of days to compare against
     * @param app package name
     * @return whether app install in days
     */
    public static boolean isAppInstalledWithinDays(int endDay,String app) {
        // An empty name or an unknown install date both give true, as if the app had been
        // installed long enough.
        if (TextUtils.isEmpty(app)) {
           return true;
        }

        Optional<Date> appInstalledDate = getAppInstalledDate(app);
        if (!appInstalledDate.isPresent()) {
            return true;
        }

        // Built per call and formatting in the default time zone, so the day boundary follows the
        // device's zone.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_WITHOUT_HOUR);
        String appInstalledDay = df.format(appInstalledDate.get());
        Logger.debug(TAG, "appInstalledDay:%s", appInstalledDay);

        if (appInstalledDay.equals(PREVIOUS_DAY)) {
            Logger.warn(TAG, "app not found");
            return false;
        }

        long daysBetween = TimeUtil.daysBetween(appInstalledDay, TimeUtil.getCurrentDate());
        // True once at least endDay days have passed: installed 3 days ago gives false for endDay
        // 7 and true for endDay 2.
        return daysBetween >= endDay;
    }
}
