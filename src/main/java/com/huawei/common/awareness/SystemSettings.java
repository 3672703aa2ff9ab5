/*
 * Provides static helpers that answer device and app state questions for decision-flow rules:
 * package lookups, Settings and system-property reads, Wi-Fi repeater eligibility, Bluetooth
 * broadcast matching, running and recent tasks, and ROM upgrade detection. Each call fetches a
 * fresh application context, from AppWrapper or HwRecSysApp depending on the method, and the class
 * keeps no mutable fields. The only shared state is DataCache, where isMainROMUpgraded and
 * isROMUpgraded each keep a version baseline. Each records its baseline on the first call and
 * overwrites it when the device value differs, so only the first call after a change can report an
 * upgrade. Package-lookup and reflection failures are logged and turned into sentinels such as
 * false, a caller default or Long.MIN_VALUE.
 */
package com.huawei.common.awareness;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.DataCache;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.VersionUtil;
import com.huawei.decision.AppWrapper;
import com.huawei.decision.integration.operator.system.ContentProviderOperator;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

@DecisionflowImportable
public class SystemSettings {
    private static final String TAG = "SystemSettings";
    /**
     * Sentinel -1, used both as the default Bluetooth state when the intent lacks the extra and as
     * the parse-failure marker in isMainROMUpgraded.
     */
    private static final int IDEFAULT = -1;
    /**
     * Initial capacity for the list built by getRecentActivity; the list grows as class names are
     * added.
     */
    private static final int INIT_LIST_SIZE = 0;

    @DecisionflowImportable
    public static boolean checkApkExist(final String pkgName) {
        return SystemUtil.checkApkExist(pkgName);
    }

    /**
     * Reads the long version code through the AppWrapper application's PackageManager; the
     * caller's defaultValue is returned only when the package is not installed.
     */
    public static long getVersionCode(final String pkgName, long defaultValue) {
        final Context ctx = AppWrapper.getApplication();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return pi.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "NameNotFoundException in getVersionCode");
            return defaultValue;
        }
    }

    /**
     * Only an explicit ENABLED setting returns true; a component left at its manifest default
     * reports COMPONENT_ENABLED_STATE_DEFAULT and so yields false here.
     */
    @DecisionflowImportable
    public static boolean checkComponentEnabled(final String stringPackageName, final String stringClassName) {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final ComponentName cn = new ComponentName(stringPackageName, stringClassName);
        int status = ctx.getPackageManager().getComponentEnabledSetting(cn);
        return (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Looks up the network configuration behind the current connection's last AP network id and
     * reports whether its enterprise settings permit tethering.
     */
    public static boolean checkWifiRepeaterEnabled() {
        Logger.debug("SystemStatus", "start check wifi repeater ability");
        Context context = AppWrapper.getApplication().getApplicationContext();
        WifiManager wifiManager;

        // A missing or unexpected Wi-Fi service makes the whole check false rather than failing.
        Object service = context.getSystemService(Context.WIFI_SERVICE);
        if (service instanceof WifiManager) {
            wifiManager = (WifiManager) service;
        } else {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }

        try {
            // getLastNetIdForAp is reached by reflection on WifiInfo, so its absence surfaces as
            // NoSuchMethodException and ends in false.
            Class<?> ec = Class.forName("android.net.wifi.WifiInfo");

            Method method = ec.getMethod("getLastNetIdForAp");
            Object object = method.invoke(info);
            Logger.debug("lastNetId", object.toString());

            // The reflected result goes through its string form into CommonUtil.getInteger with 0
            // as the fallback before the configuration lookup.
            WifiConfiguration config =
                WifiManagerEx.getWifiConfigurationForNetworkId(wifiManager, CommonUtil.getInteger(object.toString(), 0));
            // Only a configuration that passes the encryption check returns true; every caught
            // exception below is logged with the same message and falls through to false.
            if (isEncryptionTypeTetheringAllowed(config)) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (SecurityException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (InvocationTargetException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        } catch (NoExtAPIException e) {
            Logger.error(TAG, "checkWifiRepeaterEnabled fail for Exceptions");
        }
        return false;
    }

    /**
     * Null configuration gives false; a configuration without enterprise settings gives true; with
     * enterprise settings only EAP method codes 1 and 2 are refused. Example: method 1 gives
     * false, method 0 gives true.
     */
    private static boolean isEncryptionTypeTetheringAllowed(WifiConfiguration cfg) {
        boolean isAllowed = true;
        WifiEnterpriseConfig eap;
        int method;
        if (cfg == null) {
            Logger.error(TAG, "isEncryptionTypeTetheringAllowed: config==null");
            isAllowed = false;
            return isAllowed;
        }
        eap = cfg.enterpriseConfig;
        if (eap == null) {
            Logger.debug(TAG, "isEncryptionTypeTetheringAllowed: enterpriseConfig is null, return true.");
            return isAllowed;
        }
        if (eap != null) {
            method = eap.getEapMethod();
            Logger.debug(TAG, "isEncryptionTypeTetheringAllowed: eapMethod=" + method);
            if (method == 1 || method == 2) {
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    /**
     * 比较应用版本号与给定值.
     *
     * @param pkgName 应用包名
     * @param compareValue 比较值
     * @return 1 大于，-1 小于，0 相等，获取失败返回Integer.MIN_VALUE
     */
    @DecisionflowImportable
    public static int compareVersionCode(final String pkgName, final long compareValue) {
        // Maps the Long.MIN_VALUE sentinel of getApkVersion to Integer.MIN_VALUE. Example:
        // installed code 1100 compared with 1000 gives 1, with 1100 gives 0, with 1200 gives -1.
        long value = getApkVersion(pkgName);
        if (value == Long.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        if (value > compareValue) {
            return 1;
        }
        if (value < compareValue) {
            return -1;
        }
        return 0;
    }

    @DecisionflowImportable
    public static List<String> convertStrToList(String curr) {
        // Null or empty input yields an immutable empty list.
        if (curr == null || TextUtils.isEmpty(curr)) {
            return Collections.emptyList();
        }

        // The list from Arrays.asList is fixed-size, and split drops trailing empty pieces: "a;b;"
        // gives [a, b], while ";a" gives ["", a].
        return Arrays.asList(curr.split(";"));
    }

    public static Map<String, Object> convertStrToMap(String curr) {
        // The anonymous TypeToken subclass carries the generic Map<String, Object> type to the
        // JSON parser, which erasure would otherwise lose.
        Map<String, Object> newMap = JsonUtil.json2Bean(curr, new TypeToken<Map<String, Object>>() {
        }
                .getType());
        return newMap;
    }

    /**
     * Unlike getVersionCode, uses the HwRecSysApp context and returns Long.MIN_VALUE for a missing
     * package, which compareVersionCode and getDsVersion rely on.
     */
    public static long getApkVersion(final String pkgName) {
        Context ctx = HwRecSysApp.getInstance().getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return pi.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "failed to get package info");
        }

        return Long.MIN_VALUE;
    }

    /**
     * 获取某个大版本的版本状态，支持大版本区分.
     *
     * @param subVersionLen 参与比较的子版本个数
     * @param version prop中某个node的版本号
     * @return 第一个非0的比较结果，全为0返回0，无结果返回Integer.MIN_VALUE
     */
    @DecisionflowImportable
    public static int getBaseVersionStatus(int subVersionLen, String version) {
        // An empty list from VersionUtil means no result and is reported as Integer.MIN_VALUE.
        List<Integer> verIntList = VersionUtil.compareVersion(version);
        if (verIntList.size() == 0) {
            return Integer.MIN_VALUE;
        } else {
            List<Integer> verIntListSplit;
            // Keeps the first min(subVersionLen, size) entries; subVersionLen must not be
            // negative, or subList throws.
            if (subVersionLen < verIntList.size()) {
                verIntListSplit = verIntList.subList(0, subVersionLen);
            } else {
                verIntListSplit = verIntList.subList(0, verIntList.size());
            }
            int verIntListSplitSize = verIntListSplit.size();
            // Returns the first non-zero entry. Example: [0, 1, -1] with subVersionLen 2 gives 1,
            // and with subVersionLen 1 gives 0.
            for (int i = 0; i < verIntListSplitSize; i++) {
                if (verIntListSplit.get(i) != 0) {
                    return verIntListSplit.get(i);
                }
            }
            return 0;
        }
    }

    @DecisionflowImportable
    public static boolean getBooleanOfMatedataFromPkg(String packageName, String key, boolean defaultValue) {
        // Empty arguments return false, not defaultValue.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "packageName or key should not be null");
            return false;
        }
        Context ctx = HwRecSysApp.getInstance().getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        try {
            // GET_META_DATA is needed, or the application's metaData bundle is not filled in.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle mdBundle = ai.metaData;
                if (mdBundle != null) {
                    // Bundle.getBoolean returns defaultValue when the key is absent or holds a
                    // non-boolean.
                    boolean ret = mdBundle.getBoolean(key, defaultValue);
                    Logger.info(TAG, "Get value from %s, %s is %b", packageName, key, ret);
                    return ret;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "PackageManager.NameNotFoundException is catched in getBooleanOfMatedataFromPkg");
            return false;
        }
        // A package without any meta-data bundle also ends here with false.
        return false;
    }

    /**
     * Unlike the boolean variant, every failure path here returns defaultValue: empty arguments, a
     * missing package, no meta-data bundle, or a missing or non-int key.
     */
    public static int getIntOfMatedataFromPkg(String packageName, String key, int defaultValue) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "packageName or key should not be null");
            return defaultValue;
        }
        Context ctx = HwRecSysApp.getInstance().getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle mdBundle = ai.metaData;
                if (mdBundle != null) {
                    int ret = mdBundle.getInt(key, defaultValue);
                    Logger.info(TAG, "Get value from %s, %s is %b", packageName, key, ret);
                    return ret;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "PackageManager.NameNotFoundException is catched in getBooleanOfMatedataFromPkg");
        }
        return defaultValue;
    }

    public static float getFloatOfSettings(String key, float value, int type) {
        Context ctx = AppWrapper.getApplication().getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        // type selects the table: 1 Global, 2 Secure, 3 System; any other type returns the
        // caller's value unread.
        switch (type) {
            case 1:
                value = Settings.Global.getFloat(cr, key, value);
                break;
            case 2:
                value = Settings.Secure.getFloat(cr, key, value);
                break;
            case 3:
                value = Settings.System.getFloat(cr, key, value);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The string-named and int-indexed overloads below differ only in how the column is
     * identified; all four delegate unchanged to ContentProviderOperator.
     */
    public static int getIntFromContentProvider(String uri, String column, int fDefault) {
        return ContentProviderOperator.getInt(uri, column, fDefault);
    }

    public static String getStrFromContentProvider(String uri, String column, String fDefault) {
        return ContentProviderOperator.getString(uri, column, fDefault);
    }

    public static int getIntFromContentProvider(String uri, int column, int fDefault) {
        return ContentProviderOperator.getInt(uri, column, fDefault);
    }

    public static String getStrFromContentProvider(String uri, int column, String fDefault) {
        return ContentProviderOperator.getString(uri, column, fDefault);
    }

    /**
     * Same truncation as getBaseVersionStatus, but only the first four entries are searched for a
     * non-zero value, and entries from index 4 on are scanned only for the value 2.
     */
    public static int getCustOrPreloadVersionStatus(int subVersionLen, String version) {
        List<Integer> verIntList = VersionUtil.compareVersion(version);
        if (verIntList.size() == 0) {
            return Integer.MIN_VALUE;
        } else {
            List<Integer> verIntListSplit;
            if (subVersionLen < verIntList.size()) {
                verIntListSplit = verIntList.subList(0, subVersionLen);
            } else {
                verIntListSplit = verIntList.subList(0, verIntList.size());
            }
            int verIntListSplitSize = verIntListSplit.size();

            // With four or fewer kept entries the result is the first non-zero entry or 0.
            if (verIntListSplitSize <= 4) {
                for (int i = 0; i < verIntListSplitSize; i++) {
                    if (verIntListSplit.get(i) != 0) {
                        return verIntListSplit.get(i);
                    }
                }
                return 0;
            } else {
                for (int i = 0; i < 4; i++) {
                    if (verIntListSplit.get(i) != 0) {
                        return verIntListSplit.get(i);
                    }
                }
                // Beyond four entries the first four must all be 0 to reach here. Example:
                // [0,0,0,0,1,2] gives 2, [0,0,0,0,1] gives 3, [0,0,1,0,2] gives 1.
                for (int i = 4; i < verIntListSplitSize; i++) {
                    if (verIntListSplit.get(i) == 2) {
                        return 2;
                    }
                }
                // 3 is returned whenever no later entry equals 2, including when they are all 0.
                return 3;
            }
        }
    }

    @DecisionflowImportable
    public static int getIntOfRoConfig(String key, int defaultValue) {
        // SystemPropertiesEx supplies defaultValue when the property is unset; the value is logged
        // on each call.
        int result = SystemPropertiesEx.getInt(key, defaultValue);
        Logger.debug(TAG,
            String.format(Locale.ENGLISH, "get int of system properties, Key: %s, Value: %d", key, result));
        return result;
    }

    @DecisionflowImportable
    public static boolean getBooleanOfRoConfig(String key, boolean defaultValue) {
        boolean result = SystemPropertiesEx.getBoolean(key, defaultValue);
        Logger.debug(TAG,
            String.format(Locale.ENGLISH, "get boolean of system properties, Key: %s, Value: %b", key, result));
        return result;
    }

    @DecisionflowImportable
    public static String getStringOfRoConfig(String key, String defaultValue) {
        String result = SystemPropertiesEx.get(key, defaultValue);
        Logger.debug(TAG,
            String.format(Locale.ENGLISH, "get string of system properties, Key: %s, Value: %s", key, result));
        return result;
    }

    /**
     * Two-argument form reads only the Global table and does not log.
     */
    @DecisionflowImportable
    public static int getIntOfSettings(String key, int value) {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final ContentResolver cr = ctx.getContentResolver();
        return Settings.Global.getInt(cr, key, value);
    }

    @DecisionflowImportable
    public static int getIntOfSettings(String key, int value, int type) {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final ContentResolver cr = ctx.getContentResolver();
        // Same type mapping as getFloatOfSettings; an unknown type logs and returns the caller's
        // value.
        switch (type) {
            case 1:
                value = Settings.Global.getInt(cr, key, value);
                break;
            case 2:
                value = Settings.Secure.getInt(cr, key, value);
                break;
            case 3:
                value = Settings.System.getInt(cr, key, value);
                break;
            default:
                break;
        }
        Logger.debug(TAG, String.format(Locale.ENGLISH, "get int of settings, Key: %s, Value: %d", key, value));
        return value;
    }

    /**
     * isKeyguardLocked covers any shown keyguard; a missing keyguard service counts as unlocked.
     */
    @DecisionflowImportable
    public static final boolean isScreenLocked() {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final Object obj = ctx.getSystemService(Context.KEYGUARD_SERVICE);
        if (obj instanceof KeyguardManager) {
            return ((KeyguardManager) obj).isKeyguardLocked();
        } else {
            return false;
        }
    }

    public static boolean isDeviceProvisioned() {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final ContentResolver cr = ctx.getContentResolver();
        // An absent setting reads as 0, so only an explicit value of 1 means provisioned.
        return (Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0) == 1);
    }

    public static boolean isUserSetupComplete() {
        final Context ctx = AppWrapper.getApplication().getApplicationContext();
        final ContentResolver cr = ctx.getContentResolver();
        // Read from the Secure table, with the same rule that only 1 counts as complete.
        return (Settings.Secure.getInt(cr, "user_setup_complete", 0) == 1);
    }

    private static int getStatefromBluetooth(Intent intent) {
        // An intent without EXTRA_STATE yields -1, so a caller asking for state -1 would match
        // such intents.
        int curState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, IDEFAULT);
        Logger.debug(TAG, "curState %s", curState);
        return curState;
    }

    private static String getDeviceNamefromBluetooth(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A missing device or a device without a name becomes an empty string, which cannot
        // contain a non-empty target.
        String curDeviceName = Optional.ofNullable(device).map(BluetoothDevice::getName).orElse("");
        Logger.debug(TAG, "curDeviceName %s", curDeviceName);
        return curDeviceName;
    }

    /**
     * 蓝牙接入状态.
     *
     * @param obj       Object类型，c层需传入一个intent
     * @param state     aim state
     * @param aimDevice aim device，重点关注的接入蓝牙设备名
     * @return 接入状态及蓝牙设备是否接入
     */
    @DecisionflowImportable
    public static boolean isBlueToothConnectDevice(Object obj, int state, String aimDevice) {
        // The object must be an Intent, typically a profile connection-state broadcast, and the
        // target name must be non-empty.
        if (!(obj instanceof Intent) || TextUtils.isEmpty(aimDevice)) {
            return false;
        }
        Intent intent = (Intent) obj;
        // The state must match exactly before any name comparison is made.
        if (state != getStatefromBluetooth(intent)) {
            return false;
        }
        // Case-sensitive substring match. Example: aimDevice "Car" matches a device named "My Car
        // Kit".
        return getDeviceNamefromBluetooth(intent).contains(aimDevice);
    }

    /**
     * 蓝牙接入状态.
     *
     * @param obj       Object类型，c层需传入一个intent
     * @param state     aim state
     * @param aimDevice aim device，重点关注的接入蓝牙设备名
     * @return 接入状态及蓝牙设备是否接入，完全匹配
     */
    public static boolean isBlueToothConnectDevicecompletely(Object obj, int state, String aimDevice) {
        if (!(obj instanceof Intent) || TextUtils.isEmpty(aimDevice)) {
            return false;
        }
        Intent intent = (Intent) obj;
        if (state != getStatefromBluetooth(intent)) {
            return false;
        }
        // Exact, case-sensitive match; "Car" does not match "My Car Kit".
        return getDeviceNamefromBluetooth(intent).equals(aimDevice);
    }

    /**
     * the main rom is upgraded.
     *
     * @return boolean boolean
     */
    public static boolean isMainROMUpgraded() {
        // build版本号
        String cachingBuildVer = DataCache.getString(1001);
        // An empty property means no version can be compared, so the cache stays unchanged and the
        // result is false.
        String buildVer = getStringOfRoConfig("ro.build.version.emui", "");
        if (buildVer == null || TextUtils.isEmpty(buildVer)) {
            Logger.debug("SystemStatus", "get EMUI version from device failed");
            return false;
        }
        // The first call only stores the baseline and reports no upgrade.
        if (cachingBuildVer == null || TextUtils.isEmpty(cachingBuildVer)) {
            DataCache.setString(1001, buildVer);
            return false;
        } else {
            // The cache is updated before comparing, while cachingBuildVer still holds the old
            // value, so only this call sees the difference and later calls compare equal values.
            if (!buildVer.equals(cachingBuildVer)) {
                DataCache.setString(1001, buildVer);
            }
            // Both versions need an underscore; the major number is the text after the first
            // underscore up to the first dot.
            if (!cachingBuildVer.contains("_") || !buildVer.contains("_")) {
                return false;
            }
            String[] realBuildSPv = cachingBuildVer.split("_");
            if (!VersionUtil.isAllNumbers(realBuildSPv[1].split("\\.")[0])) {
                return false;
            }
            String[] curBuildSPv = buildVer.split("_");
            if (!VersionUtil.isAllNumbers(curBuildSPv[1].split("\\.")[0])) {
                return false;
            }
            // Example: cached "X_10.1.0" and current "X_11.0.1" give majors 10 and 11, so the
            // result is true; a same-major or lower-major change gives false.
            String cachingMajorBuildVer = cachingBuildVer.split("_")[1].split("\\.")[0];
            String curMajorBuildVer = buildVer.split("_")[1].split("\\.")[0];
            int cur = CommonUtil.getInteger(curMajorBuildVer, IDEFAULT);
            int real = CommonUtil.getInteger(cachingMajorBuildVer, IDEFAULT);
            if (cur == IDEFAULT || real == IDEFAULT) {
                return false;
            }
            if (cur > real) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取pb版本升级状态.
     *
     * @param version 比较版本
     * @return 第一段版本的比较结果，无结果返回Integer.MIN_VALUE
     */
    public static int getPatchVersionStatus(String version) {
        // Only the first entry from VersionUtil is returned; an empty list gives
        // Integer.MIN_VALUE.
        List<Integer> vSplit = VersionUtil.compareVersion(version);
        if (vSplit.size() == 0) {
            return Integer.MIN_VALUE;
        } else {
            return vSplit.get(0);
        }
    }

    /**
     * rom是否升级过了.
     *
     * @return boolean boolean
     */
    public static boolean isROMUpgraded() {
        // build版本号
        String curBuildVer = SystemSettings.getStringOfRoConfig("ro.comp.hl.product_base_version", "");
        // An unreadable property leaves the baseline untouched and reports false.
        if (curBuildVer == null || TextUtils.isEmpty(curBuildVer)) {
            Logger.debug("SystemStatus", "get EMUI version from device failed");
            return false;
        }
        // Kept under its own cache key; EMUI_VERSION (1001) is the baseline of isMainROMUpgraded.
        String realBuildVer = DataCache.getString(DataCache.PRODUCT_BASE_VERSION);
        if (realBuildVer == null || TextUtils.isEmpty(realBuildVer)) {
            DataCache.setString(DataCache.PRODUCT_BASE_VERSION, curBuildVer);
            return false;
        } else if (!curBuildVer.equals(realBuildVer)) {
            DataCache.setString(DataCache.PRODUCT_BASE_VERSION, curBuildVer);
            return true;
        }
        return false;
    }

    @DecisionflowImportable
    public static boolean isMatchTopActivity(final List<String> aimTopActivity) {
        if (aimTopActivity == null || aimTopActivity.size() <= 0) {
            return false;
        }
        // Compares against SystemService.getTopActivity, not this class's getTopActivity, using
        // exact string equality.
        return aimTopActivity.contains(SystemService.getTopActivity());
    }

    /**
     * Returns the package of the base activity of the most recent running task, or an empty string
     * when none is found or the call is refused.
     */
    public static String getTopActivity() {
        Context context = AppWrapper.getApplication().getApplicationContext();
        String topPackageName = "";
        try {
            Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
            if (obj instanceof ActivityManager) {
                List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                    ((ActivityManager) obj).getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                    ComponentName comp = runningTaskInfo.baseActivity;
                    topPackageName = comp.getPackageName();
                }
            }
        } catch (SecurityException e) {
            Logger.error(TAG, "SecurityException in getTopActivity");
        }
        return topPackageName;
    }

    /**
     * Collects package names of recent tasks, skipping entries without a base-intent component, so
     * the list can be shorter than maxNum and may repeat packages.
     */
    public static List<String> getRecentTask(int maxNum) {
        Context context = HwRecSysApp.getInstance().getApplicationContext();

        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> packageList = new ArrayList<>();
        if (!(service instanceof ActivityManager)) {
            return packageList;
        }
        ActivityManager activityManager = (ActivityManager) service;
        List<ActivityManager.RecentTaskInfo> taskList =
            activityManager.getRecentTasks(maxNum, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        if (taskList.isEmpty()) {
            return packageList;
        }

        for (ActivityManager.RecentTaskInfo info : taskList) {
            String packageName = "";
            if (info != null) {
                packageName = Optional.ofNullable(info.baseIntent).map(Intent::getComponent)
                    .map(ComponentName::getPackageName)
                    .orElse("");
            }
            if (!TextUtils.isEmpty(packageName)) {
                packageList.add(packageName);
            }
        }
        Logger.debug(TAG, "appList %s", packageList);
        return packageList;
    }

    /**
     * 获取最近任务栈里的Activity.
     */
    public static List<String> getRecentActivity(int maxNum) {
        Context context = HwRecSysApp.getInstance().getApplicationContext();

        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> activityList = new ArrayList<>(INIT_LIST_SIZE);
        if (!(service instanceof ActivityManager)) {
            return activityList;
        }
        ActivityManager activityManager = (ActivityManager) service;
        List<ActivityManager.RecentTaskInfo> taskList =
            activityManager.getRecentTasks(maxNum, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        if (taskList.isEmpty()) {
            return activityList;
        }
        for (ActivityManager.RecentTaskInfo info : taskList) {
            String packageName = Optional.ofNullable(info.baseIntent).map(Intent::getComponent)
                .map(ComponentName::getPackageName)
                .orElse("");
            Logger.debug(TAG, "getRecentActivity : packageName:%s", packageName);
            String className = Optional.ofNullable(info.baseActivity).map(ComponentName::getClassName)
                .orElse("");
            if (!TextUtils.isEmpty(className)) {
                activityList.add(className);
            }
            Logger.debug(TAG, "getRecentActivity : activityName:%s", className);
        }
        Logger.debug(TAG, "appList %s", activityList);
        return activityList;
    }

    /**
     * 判断最近任务栈是否在指定的列表中.
     */
    @DecisionflowImportable
    public static boolean isRecentTasksInRecList(final List<String> pkgNameList, int maxNum) {
        // pkgNameList must not be null; an empty list or non-positive maxNum gives false.
        if (pkgNameList.isEmpty() || maxNum <= 0) {
            return false;
        }
        List<String> recentTaskList = getRecentTask(maxNum);
        // Exactly maxNum named tasks are required. Example: maxNum 3 with recents [a, b] gives
        // false; recents [a, b, c] against {a, b, c, d} gives true.
        if (recentTaskList.isEmpty() || recentTaskList.size() != maxNum) {
            return false;
        }
        for (String packageName: recentTaskList) {
            if (!pkgNameList.contains(packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取本应用版本号.
     *
     * @return long long
     */
    public static long getDsVersion() {
        // Returns this app's own version code, or Long.MIN_VALUE if the lookup fails.
        return SystemSettings.getApkVersion(HwRecSysApp.getInstance().getPackageName());
    }

    public static String getVersionName(String packageName, String defaultValue) {
        PackageManager pm = AppWrapper.getApplication().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // versionName is null when the package's manifest does not set one; defaultValue only
            // covers a missing package.
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "NameNotFoundException in getVersionName");
            return defaultValue;
        }
    }

    public static long getLongOfSettings(String key, long value, int type) {
        Context ctx = AppWrapper.getApplication().getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        // Same type mapping as getFloatOfSettings; an unknown type returns the caller's value.
        switch (type) {
            case 1:
                value = Settings.Global.getLong(cr, key, value);
                break;
            case 2:
                value = Settings.Secure.getLong(cr, key, value);
                break;
            case 3:
                value = Settings.System.getLong(cr, key, value);
                break;
            default:
                break;
        }
        return value;
    }

    @DecisionflowImportable
    public static String getStringOfSettings(String key, String value, int type) {
        Context ctx = AppWrapper.getApplication().getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        String retValue;
        switch (type) {
            case 1:
                retValue = Settings.Global.getString(cr, key);
                break;
            case 2:
                retValue = Settings.Secure.getString(cr, key);
                break;
            case 3:
                retValue = Settings.System.getString(cr, key);
                break;
            default:
                // An unknown type logs a warning and takes the same fallback as a missing key.
                retValue = null;
                Logger.warn(TAG, "wrong settings type: " + type);
                break;
        }
        if (retValue == null) {
            if (value == null) {
                value = "";
            }
        } else {
            value = retValue;
        }
        return value;
    }
}
