/*
 * Gathers device and app queries used across the recommendation code: whether a package is
 * installed, its version name, the country code, the data directory, the top activity and the
 * screen orientation, plus recursive directory deletion and filling an Intent from tag/value
 * pairs. Most queries reach the system through the HwRecSysApp singleton's context or services and
 * fall back to an empty string, false or a fixed text instead of throwing. CHINA_VERSION is read
 * once, when the class loads, and decides how getCountryCode answers.
 */
package com.huawei.recsys.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * system util
 */
@DecisionflowImportable
public class SystemUtil {
    /**
     * CN
     */
    public static final String CN = "CN";
    
    /**
     * CHINA_VERSION
     */
    public static final boolean CHINA_VERSION = CN.equals(SystemPropertiesEx
            .get("ro.product.locale.region"));

    private static final String TAG = "SU";

    private static final int ERROR_NULL_VERSION = -1;
    
    private static final int SUCCESS_EQUAL_VERSION = 0;
    
    private static final int SUCCESS_VERSION_CONTAIN_STRING = 1;
    
    private static final int SUCCESS_CURRENT_VERSION_BIG = 2;
    
    private static final int FAIL_OLD_VERSION_BIG = 3;
    
    private static final int FAIL_INVALID_VERSION = 4;
    
    private static final String YES = "1";
    
    private static final String NO = "0";
    
    /**
     * VERSION_PATTERN
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d*\\.)*\\d+");

    private SystemUtil() {

    }

    /**
     * checkApkExist
     *
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    @DecisionflowImportable
    public static boolean checkApkExist(Context context, String packageName) {
        // Android throws NameNotFoundException for a package it doesn't know, so that path means
        // not installed, and a non-null ApplicationInfo means installed.
        boolean isExist = false;
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data, so such a package counts as present.
            if (context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }
    
    /**
     * delete dir
     *
     * @param dir dir
     * @return boolean
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            Logger.warn(TAG, "deleteDir dir is null");
            return false;
        }
        // Deletes depth-first: for a directory "a" holding file "b", "b" is deleted by the
        // recursive call, then "a" itself at the end.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // A null listing (the directory can't be read) and an empty directory both go straight
            // to deleting the directory.
            if (children == null || children.length == 0) {
                return dir.delete();
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(FileUtils.getFile(dir, children[i]));
                // Stops at the first child that fails, so later entries and the directory itself
                // stay on disk and the method reports false.
                if (!success) {
                    return false;
                }
            }
        } else {
            return dir.delete();
        }
        return dir.delete();
    }

    /**
     * 获取国家码
     *
     * @return 国内版本返回CN，否则返回SIM卡国家码
     */
    public static String getCountryCode() {
        // Builds meant for China always report "CN" without reading the SIM.
        if (CHINA_VERSION) {
            return CN;
        } else {
            Object obj = HwRecSysApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Outside China the code is the SIM's ISO country code; if the telephony service is
            // missing or of another type, the empty string below is returned.
            if (null != obj && obj instanceof TelephonyManager) {
                return ((TelephonyManager)obj).getSimCountryIso();
                
            }
        }
        return "";
    }
    
    /**
     * getDataDir
     *
     * @return String
     */
    public static String getDataDir() {
        String path = "";
        try {
            // The canonical path resolves symbolic links and "." or ".." parts, and an IOException
            // while doing so yields the empty string instead of a partial path.
            path =  HwRecSysApp.getInstance().getDataDir().getCanonicalPath();
        } catch (IOException e) {
            path = "";
            Logger.error(TAG, "IOException in getDataDir.");
        }
        return path;
    }

    /**
     * getTopActivity
     *
     * @return String
     */
    public static String getTopActivity() {
        Object str = HwRecSysApp.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);

        if (null != str && str instanceof ActivityManager) {
            // Asks for at most one task, which is the foreground one; the fixed text "unknow
            // activity" is returned when that task or its top activity can't be read, so callers
            // compare against that exact text.
            List<ActivityManager.RunningTaskInfo> list = ((ActivityManager)str)
                    .getRunningTasks(1);
            if (list == null || list.isEmpty() || list.get(0) == null
                    || list.get(0).topActivity == null) {
                return "unknow activity";
            }
            return list.get(0).topActivity.getClassName();
        }

        Logger.warn(TAG, "activityService is null or invalid class!");
        return "unknow activity";
    }

    /**
     * getVersionNumber
     *
     * @param packageName packageName
     * @return String
     */
    public static String getVersionNumber(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        
        PackageManager packageManager = HwRecSysApp.getInstance().getPackageManager();
        String versionNumber = "";
        try {
            // Flag 0 asks for no extra package details; the versionName field is enough. A package
            // that isn't installed yields the empty string.
            versionNumber = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionNumber = "";
        }
        return versionNumber;
    }

    /**
     * 判断当前屏幕朝向是否为竖向
     *
     * @return boolean
     */
    public static boolean isScreenOriatationPortrait() {
        Resources resources = HwRecSysApp.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        // Only ORIENTATION_PORTRAIT counts, so landscape and undefined orientations both return
        // false.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    
    /**
     * setIntent
     *
     * @param tag tag
     * @param intent intent
     * @param intentTagValue intentTagValue
     * @param packageName packageName
     */
    public static void setIntent(String tag, Intent intent, String intentTagValue,
        String packageName) {
        // tag selects which Intent field to fill, and intentTagValue holds its value or a
        // comma-separated list of values.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(intentTagValue) || null == intent) {
            Logger.warn(TAG, "this tag or intentTagValue or intent is null");
            return;
        }

        String[] tagValue;
        if ("action".equals(tag)) {
            // Each value replaces the previous action, so for "a,b" the Intent ends with action
            // "b".
            tagValue = intentTagValue.split(",");
            if (tagValue.length > 0) {
                for (String value : tagValue) {
                    intent.setAction(value);
                }
            }
        } else if ("category".equals(tag)) {
            // Categories accumulate, so "a,b" adds both categories.
            tagValue = intentTagValue.split(",");
            if (tagValue.length > 0) {
                for (String value : tagValue) {
                    intent.addCategory(value);
                }
            }
        } else if ("type".equals(tag)) {
            // As with actions, each value replaces the previous type, so only the last one in the
            // list stays set.
            tagValue = intentTagValue.split(",");
            if (tagValue.length > 0) {
                for (String value : tagValue) {
                    intent.setType(value);
                }
            }
        } else if ("component".equals(tag)) {
            // Only here is packageName used: it is paired with intentTagValue as the class name,
            // and the value is not split on commas.
            ComponentName componentName = new ComponentName(packageName, intentTagValue);
            intent.setComponent(componentName);
        } else if ("data".equals(tag)) {
            // set url data
            intent.setData(Uri.parse(intentTagValue));
            // A data tag also forces ACTION_VIEW and the default category, so it overrides any
            // action set earlier on the same Intent.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT); // 响应系统action
        } else {
            // Unknown tags leave the Intent unchanged apart from this log.
            Logger.warn(TAG, "error intent tag");
        }
    }

}
