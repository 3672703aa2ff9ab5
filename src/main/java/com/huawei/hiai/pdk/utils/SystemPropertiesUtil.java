package com.huawei.hiai.pdk.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * To obtain information about systemproperties features for internal use only.Information such as the operator code and territory code.
 */
public class SystemPropertiesUtil {
    /**
     * Country code compared by isChinaArea against the value of ro.config.hw_optb.
     */
    private static final String CHINA_CODE = "156";
    private static final String CHINA_RELEASE = "1";
    /**
     * isBetaType counts only CHINA_BETA and OVERSEA_BETA as beta. CHINA_RELEASE is its default
     * when the property is unset.
     */
    private static final String CHINA_BETA = "3";
    private static final String OVERSEA_BETA = "5";
    private static final String DEBUG_ON = "1";
    private static final String DEBUG_OFF = "0";

    private static final String TAG = "SystemPropertiesUtil";
    private static final String PROPERTY_COUNTRY_CODE = "ro.config.hw_optb";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String PROPERTY_LOG_USER_TYPE = "ro.logsystem.usertype";
    private static final String METHOD_GET = "get";
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";

    /**
     * SystemPropertiesUtil constructor
     */
    private SystemPropertiesUtil() {
    }

    /**
     * to obtain deviceModel.
     * <p>
     * Permission-free access.
     *
     * @return deviceModel
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 通过系统反射机制获取prop.
     *
     * @param attr         属性名
     * @param defaultValue 默认值
     * @return 属性值
     */
    public static String getProp(String attr, String defaultValue) {
        // Stays null if the reflective call throws, so control falls through to the default value.
        String property = null;
        // systemProperties通过反射获取方法get
        try {
            // Reflect by reflection to obtain system systemProperties
            Object obj = Reflect.Builder
                    .on(SYSTEM_PROPERTIES_CLASS_NAME)
                    .create()
                    .call(METHOD_GET, String.class, String.class)
                    .invoke(attr, defaultValue); // reflect to call the get
            // method on the systemProperties.

            if (!(obj instanceof String)) {
                HiAILog.e(TAG, "it's not instanceof String");
                return defaultValue;
            }
            property = (String) obj;

        } catch (Exception e) {
            HiAILog.e(TAG, "getPropError");
        }

        // An empty property value is treated like a missing one, so callers never get "" unless
        // they passed it as the default.
        if (!TextUtils.isEmpty(property)) {
            return property;
        }

        return defaultValue;
    }

    /**
     * To obtain PropertyCountryCode value.
     * <p>
     * Permission-free access.
     *
     * @return PropertyCountryCode if success else ""
     */
    public static String getPropertyCountryCode() {
        return getProp(PROPERTY_COUNTRY_CODE, "");
    }

    /**
     * To obtain the logSystem member variable value extbetorelease to make sure commercial site version and access to the nonbeta Commissioning version of the too.
     * <p>
     * Permission-free access.
     *
     * @return getLogSystem return true,else return false
     */
    public static boolean isBetaType() {
        // Defaults to CHINA_RELEASE, so a device without this property is reported as not beta.
        String logUserType = getProp(PROPERTY_LOG_USER_TYPE,
                CHINA_RELEASE);
        HiAILog.i(TAG, "logUserType is:" + logUserType);
        return CHINA_BETA.equals(logUserType) || OVERSEA_BETA.equals(logUserType);
    }

    /**
     * To judge whether in china region.
     * <p>
     * Permission-free access.
     *
     * @return isChinaArea return true,else return false
     */
    public static boolean isChinaArea() {
        // Exact match only. An unset property yields "" and therefore false.
        return CHINA_CODE.equals(getPropertyCountryCode());
    }

    /**
     * To obtain the debugOn member variable value.
     * <p>
     * Permission-free access.
     *
     * @return isDebugOn return true,else return false
     */
    public static boolean isDebugOn() {
        // Only the exact value DEBUG_ON counts as on. Unset or any other value means off.
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        HiAILog.i(TAG, "debugOnFlag is:" + debugOnFlag);
        return DEBUG_ON.equals(debugOnFlag);
    }
}
