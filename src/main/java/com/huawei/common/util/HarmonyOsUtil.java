package com.huawei.common.util;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.system.BuildEx;

/**
 * Get the HarmonyOs related data
 */
@DecisionflowImportable
public class HarmonyOsUtil {
    private static final String TAG = "HarmonyOsUtil";

    private static final String SYSTEM_BUILD_VERSION_SDK = "ro.system.build.version.sdk";

    public static final int HMOS_VERSION_THREE = 31;

    private HarmonyOsUtil() {
    }

    /**
     * Get the HarmonyOs version
     *
     * @return HarmonyOs version
     */
    public static String getHarmonyVersion() {
        // An empty property yields an empty string. Otherwise the raw value gets the "HarmonyOS_"
        // prefix.
        final String version = getRawHarmonyVersion();
        if (TextUtils.isEmpty(version)) {
            Logger.warn(TAG, "error harmony version format");
            return "";
        }
        return "HarmonyOS_" + version;
    }

    /**
     * Get raw harmony os version
     *
     * @return return raw harmony os version
     */
    public static String getRawHarmonyVersion() {
        // An absent property reads as an empty string.
        final String harmonyVersion = SystemPropertiesEx.get("hw_sc.build.platform.version", "");
        Logger.debug(TAG, "harmonyVersion %s", harmonyVersion);
        return harmonyVersion;
    }

    /**
     * Get the HarmonyOs Number version
     *
     * @return HarmonyOs Number version
     */
    @DecisionflowImportable
    public static int getHarmonyVerNumber() {
        // The dots are removed and the remaining digits are parsed as one number, so "2.0.0"
        // becomes the string "200". An empty version gives 0, and 0 is also the fallback passed to
        // CommonUtil.getInteger.
        String version = getRawHarmonyVersion();
        Logger.info(TAG, "get ver is %s", version);
        if (!TextUtils.isEmpty(version)) {
            String separator = ".";
            version = version.replace(separator, "");
            return CommonUtil.getInteger(version, 0);
        } else {
            return 0;
        }
    }

    /**
     * Get the system Build Sdk Version
     *
     * @return system Build Sdk Version
     */
    @DecisionflowImportable
    public static int getSystemBuildSdkVersion() {
        // A missing property reads as an empty string, and the fallback passed to
        // CommonUtil.getInteger is 0.
        return CommonUtil.getInteger(SystemPropertiesEx.get(SYSTEM_BUILD_VERSION_SDK, ""), 0);
    }

    /**
     * Check if it is HarmonyOs
     *
     * @return Check if it is HarmonyOs
     */
    @DecisionflowImportable
    public static boolean isHarmonyOs() {
        // NoSuchMethodError means the ROM's BuildEx has no getOsBrand; that case counts as not
        // HarmonyOS.
        try {
            return "harmony".equals(BuildEx.getOsBrand());
        } catch (NoSuchMethodError erro) {
            Logger.error(TAG, "rom no static method getOsBrand()");
            return false;
        }
    }
}
