/*
 * Static helpers that let the decision flow read device state: system properties, Secure and
 * Global settings, the default locale, the most recent task, keyguard and accessibility state. One
 * helper also starts an activity by component. Every Context comes from AppWrapper's application,
 * and no state is kept between calls. Several helpers return a caller default, an empty string, a
 * placeholder or false when a service cast fails or a listed exception is caught, rather than
 * throwing.
 */
package com.huawei.decision.integration.operator.system;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.common.util.HarmonyOsUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Locale;

@DecisionflowImportable
public class SystemService {
    private static final String TAG = "SystemService";

    /**
     * Secure setting read by isExperienceEnable; only a stored 1 counts as enabled.
     */
    private static final String COLUMN_USER_EXPERIENCE_INVOLVED = "user_experience_involved";

    private SystemService() {
    }

    @DecisionflowImportable
    public static boolean checkApkExist(String packageName) {
        return SystemUtil.checkApkExist(packageName);
    }

    @DecisionflowImportable
    public static boolean getBooleanOfRoConfig(String key, boolean def) {
        return SystemPropertiesEx.getBoolean(key, def);
    }

    public static String getEmuiVersionFromDevice() {
        // Returns "" when the property is not set.
        return SystemPropertiesEx.get("ro.build.version.emui", "");
    }

    @DecisionflowImportable
    public static int getIntOfRoConfig(String key, int def) {
        return SystemPropertiesEx.getInt(key, def);
    }

    @DecisionflowImportable
    public static int getIntOfSecure(String column, int query) {
        // Settings.Secure.getInt returns query when the setting is missing or is not a valid
        // integer.
        return Settings.Secure.getInt(
                AppWrapper.getApplication().getApplicationContext().getContentResolver(),
                column,
                query
        );
    }

    @DecisionflowImportable
    public static int getIntOfSettings(String column, int query) {
        // Same fallback rule as getIntOfSecure, but reads the Global settings table.
        return Settings.Global.getInt(
                AppWrapper.getApplication().getApplicationContext().getContentResolver(),
                column,
                query
        );
    }

    /**
     * Uses the Harmony version when HarmonyOsUtil reports HarmonyOS; otherwise it reads the EMUI
     * property, which may give "".
     */
    public static String getSysVersionFromDevice() {
        String sysVersion;
        if (HarmonyOsUtil.isHarmonyOs()) {
            sysVersion = HarmonyOsUtil.getHarmonyVersion();
        } else {
            sysVersion = getEmuiVersionFromDevice();
        }
        return sysVersion;
    }

    @DecisionflowImportable
    public static String getSystemLangScript() {
        // Returns the script subtag, for example "Hans" for zh-Hans-CN, or "" when the locale has
        // no script.
        return Locale.getDefault().getScript();
    }

    @DecisionflowImportable
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemRegion() {
        // Returns the country code of the default locale, or "" when none is set.
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns only the package of the base activity of the most recent task, not the top activity
     * or its class. It returns "" when the service is missing, no task is reported, or a
     * SecurityException or IndexOutOfBoundsException is caught.
     */
    @DecisionflowImportable
    public static String getTopActivity() {
        Context context = AppWrapper.getApplication().getApplicationContext();
        try {
            Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!(obj instanceof ActivityManager)) {
                Logger.warn(TAG, "can't cast an object to ActivityManager");
                return "";
            }
            ActivityManager activityManager = (ActivityManager) obj;
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
                return "";
            }
            ComponentName cn = runningTaskInfos.get(0).baseActivity;
            return cn.getPackageName();
        } catch (IndexOutOfBoundsException | SecurityException e) {
            Logger.error(TAG, "get top activity exception.");
            return "";
        }
    }

    /**
     * Returns "package/class" of the top activity of the most recent task, for example
     * "com.example/com.example.MainActivity". It returns the "unKnow activity" placeholder when
     * the service, the permission or any part of the task info is missing.
     */
    public static String getTopAppAndActivity() {
        String unknowActivity = "unKnow activity";
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        Context context = AppWrapper.getApplication().getApplicationContext();
        Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(obj instanceof ActivityManager)) {
            Logger.warn(TAG, "can't cast an object to ActivityManager");
            return unknowActivity;
        }
        ActivityManager activityManager = (ActivityManager) obj;
        try {
            // A SecurityException is only logged; the list stays null and the checks below lead to
            // the placeholder.
            runningTaskInfos = activityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            Logger.error(TAG, "getTopAppAndActivity get SecurityException.");
        }
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()
                && runningTaskInfos.get(0) != null
                && runningTaskInfos.get(0).topActivity != null) {
            return runningTaskInfos.get(0).topActivity.getPackageName() + "/"
                    + runningTaskInfos.get(0).topActivity.getClassName();
        }
        return unknowActivity;
    }

    public static boolean isExperienceEnable() {
        // Unlike the other helpers, this uses the application itself and checks it and its
        // ContentResolver for null, returning false instead of throwing.
        Context context = AppWrapper.getApplication();
        if (context == null || context.getContentResolver() == null) {
            Logger.warn(TAG, "isExperienceEnable mContext or ContentResolver is null");
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                COLUMN_USER_EXPERIENCE_INVOLVED, 0) == 1;
    }

    /**
     * Reports whether the keyguard is locked; returns false when the keyguard service cannot be
     * obtained.
     */
    public static final boolean isScreenLocked() {
        Context context = AppWrapper.getApplication().getApplicationContext();
        Object obj = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!(obj instanceof KeyguardManager)) {
            Logger.warn(TAG, "can't cast an object to KeyguardManager");
            return false;
        }
        KeyguardManager km = (KeyguardManager) obj;
        return km.isKeyguardLocked();
    }

    /**
     * Combines two independent signals: the TalkBack service appearing in the enabled
     * accessibility services string, which is a substring match, and the screen reader setting
     * being 1. Either one returns true, and both are read on every call.
     */
    @DecisionflowImportable
    public static  boolean isTalkbackEnabled() {
        boolean isTalkbackOn = false;
        boolean isScrennReaderOn = false;
        Context context = AppWrapper.getApplication().getApplicationContext();

        final String services =
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(services)) {
            if (services.contains("com.google.android.marvin.talkback/"
                    + "com.google.android.marvin.talkback.TalkBackService")) {
                isTalkbackOn = true;
            }
        }
        Logger.debug(TAG,"isTalkbackEnabled = "  +  isTalkbackOn);

        final int value = Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_screenreader_enabled", 0);
        if (value == 1) {
            isScrennReaderOn = true;
        }
        Logger.debug(TAG, "isScreenReaderEnabled = "  +  isScrennReaderOn);
        return isTalkbackOn || isScrennReaderOn;
    }

    /**
     * start activity with component info
     *
     * @param packageName package name of component
     * @param className   class name of component
     */
    public static void startActivityWithComponent(String packageName, String className) {
        Intent intent = new Intent();
        // The new-task flag is required because the activity is started from an application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = AppWrapper.getApplication().getApplicationContext();
        intent.setComponent(new ComponentName(packageName, className));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "start activity fail, name = " + className);
        }
    }
}
