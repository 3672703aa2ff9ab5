/*
 * Answers device and system questions for the app through the application context from
 * HwRecSysApp.getInstance, or hands them on to the other SystemUtil classes and
 * SystemPropertiesUtil. Each system service is checked with instanceof before its cast, so a
 * missing service yields a default such as false, 0, an empty list or an empty string rather than
 * an exception. getUUID is the only method that keeps state, in a private preferences file.
 */
package com.huawei.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device and system facts for the app. Installed apps and the region hand on to
 * {@link com.huawei.recsys.util.SystemUtil}, the device ids to {@link com.huawei.hiai.pdk.utils.SystemUtil}.
 */
public class SystemUtil {
    /**
     * Whether the device is of the China region.
     */
    public static final boolean CHINA_VERSION = com.huawei.recsys.util.SystemUtil.CHINA_VERSION;

    private static final String TAG = "SystemUtil";

    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";

    /**
     * Major and minor groups are required and the patch group is optional, so a property holding
     * only two numbers still matches.
     */
    private static final Pattern EMUI_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private static final String DEVICE_TYPE_CAR = "car";

    private static final String UUID_PREFS = "recsys_uuid";

    private static final String UUID_KEY = "uuid";

    private static final int POWER_MODE_NORMAL = 0;

    private static final int POWER_MODE_SAVE = 1;

    private static final long SCREEN_ON_MILLIS = 3000L;

    private SystemUtil() {
    }

    private static Context getContext() {
        return HwRecSysApp.getInstance();
    }

    public static boolean checkApkExist(String packageName) {
        return com.huawei.recsys.util.SystemUtil.checkApkExist(getContext(), packageName);
    }

    /**
     * Keeps the installed apps of a list, in its order.
     *
     * @param packageNames package names
     * @return the installed ones
     */
    public static List<String> filterUninstalledApk(List<String> packageNames) {
        // Input order is kept and duplicates are not removed; a null list gives an empty list
        // rather than null.
        List<String> installed = new ArrayList<>();
        if (packageNames == null) {
            return installed;
        }
        for (String packageName : packageNames) {
            if (checkApkExist(packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    public static boolean checkNet(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(service instanceof ConnectivityManager)) {
            return false;
        }
        // No active network gives a null info, which is read as offline.
        NetworkInfo info = ((ConnectivityManager) service).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return id of the user in the foreground
     */
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static String getDeviceId() {
        return com.huawei.hiai.pdk.utils.SystemUtil.getDeviceId();
    }

    public static String getUDID() {
        return com.huawei.hiai.pdk.utils.SystemUtil.getUDID();
    }

    /**
     * Id of this installation for the cloud: made once, then kept in the app's preferences.
     *
     * @return the id
     */
    public static synchronized String getUUID() {
        SharedPreferences prefs = getContext().getSharedPreferences(UUID_PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(UUID_KEY, "");
        // An empty value, stored or from the default, counts as no id, so a new random one is made
        // and saved; synchronized keeps two first callers from each saving a different id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = getRandomUuid();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id, so the next call reads the same value.
            prefs.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public static String getRandomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The system's EMUI version as a number of three digits, for example 910 for 9.1.0.
     *
     * @return the version, 0 if unknown
     */
    public static int getEmuiVer() {
        Matcher matcher = EMUI_VERSION_PATTERN.matcher(getStringOfRoConfig(EMUI_VERSION_PROP, ""));
        // find takes the first match anywhere in the text, so characters before the digits are
        // skipped; an empty or unmatched property gives 0.
        if (!matcher.find()) {
            return 0;
        }
        int patch = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        // Weights the parts as hundreds, tens and units: 9.1.0 gives 9*100 + 1*10 + 0 = 910, and
        // 10.1 with no patch gives 1000 + 10 + 0 = 1010.
        return Integer.parseInt(matcher.group(1)) * 100 + Integer.parseInt(matcher.group(2)) * 10 + patch;
    }

    public static String getStringOfRoConfig(String key, String defaultValue) {
        return SystemPropertiesUtil.getProp(key, defaultValue);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getVersionName() {
        return com.huawei.recsys.util.SystemUtil.getVersionNumber(getPackageName());
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getROMVersion() {
        return Build.DISPLAY;
    }

    /**
     * @return 1 while power saving is on, else 0
     */
    public static int getPowerMode() {
        Object service = getContext().getSystemService(Context.POWER_SERVICE);
        // Normal mode also covers a missing power manager.
        if (service instanceof PowerManager && ((PowerManager) service).isPowerSaveMode()) {
            return POWER_MODE_SAVE;
        }
        return POWER_MODE_NORMAL;
    }

    public static boolean isCurrentDeviceCar() {
        // equals is called on the constant, so a null device type simply gives false.
        return DEVICE_TYPE_CAR.equals(ProductRatGenerator.getDeviceType());
    }

    /**
     * @return package of the app in the foreground, "" if unknown
     */
    public static String getTopPackage() {
        // Asks for one task only; if that task has no top activity the list is empty and "" is
        // returned.
        List<String> packages = getTopNumPkgNames(1);
        return packages.isEmpty() ? "" : packages.get(0);
    }

    /**
     * Packages of the running tasks, the foreground one first.
     *
     * @param num most tasks to read
     * @return their packages
     */
    public static List<String> getTopNumPkgNames(int num) {
        List<String> packages = new ArrayList<>();
        Object service = getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // num of 0 or less returns an empty list without asking the system.
        if (!(service instanceof ActivityManager) || num <= 0) {
            return packages;
        }
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) service).getRunningTasks(num);
        if (tasks == null) {
            return packages;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Tasks with no top activity are skipped, so the result may be shorter than num.
            if (task != null && task.topActivity != null) {
                packages.add(task.topActivity.getPackageName());
            }
        }
        return packages;
    }

    public static boolean isAppRunning(String packageName) {
        Object service = getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (TextUtils.isEmpty(packageName) || !(service instanceof ActivityManager)) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) service).getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A package counts as running when it names the process itself or appears among the
            // packages loaded into that process.
            if (packageName.equals(process.processName)) {
                return true;
            }
            if (process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (packageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether an activity answers the intent.
     *
     * @param intent intent to start
     * @return true if it can be started
     */
    public static boolean isValidIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager pm = getContext().getPackageManager();
        // Flags 0 add no match filtering; any activity that resolves the intent makes it valid.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Turns the screen on for a moment, so that what is started next is seen.
     */
    @SuppressWarnings("deprecation")
    public static void resumeScreen() {
        Object service = getContext().getSystemService(Context.POWER_SERVICE);
        if (!(service instanceof PowerManager)) {
            Logger.warn(TAG, "no power manager");
            return;
        }
        PowerManager powerManager = (PowerManager) service;
        // An interactive device already has its screen on, so no wake lock is taken.
        if (powerManager.isInteractive()) {
            return;
        }
        // ACQUIRE_CAUSES_WAKEUP makes the lock turn the screen on when acquired, not only keep it
        // on.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // The timed acquire releases the lock by itself after SCREEN_ON_MILLIS (3 s), so no
        // release call follows.
        wakeLock.acquire(SCREEN_ON_MILLIS);
    }
}
