package com.huawei.hiai.pdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * To get system information, like SystemLocation, time and so on.
 */
public class SystemUtil {

    private static final String TAG = SystemUtil.class.getSimpleName();

    private static final String BUILDEX = "com.huawei.android.os.BuildEx";

    private static final String GET_UDID_METHOD = "getUDID";

    /**
     * SystemUtil constructor
     */
    private SystemUtil() {
    }

    /**
     * Get the Brand of the device, like HUAWEI.
     * <p>
     * Permission-free access.
     *
     * @return the Brand
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Get the Id of the device: the UDID, or the serial number if the UDID is empty.
     *
     * @return the Id
     */
    public static String getDeviceId() {
        String udid = getUDID();
        // A null or empty UDID falls back to the serial number, so the result depends on the
        // getSerialNumber rules below.
        return TextUtils.isEmpty(udid) ? getSerialNumber() : udid;
    }

    /**
     * To obtain the serial number.
     *
     * @return String the serial number of phone.
     */
    public static String getSerialNumber() {
        // Build.getSerial() exists only from API 26. Earlier releases use the Build.SERIAL field.
        if (Build.VERSION.SDK_INT < 26) {
            return Build.SERIAL;
        }
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            HiAILog.w(TAG, "get serial failed ");
            return Build.UNKNOWN;
        }
    }

    /**
     * To obtain the language value.
     * <p>
     * Permission-free access.
     *
     * @return language if success else ""
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * getSystemLanguageList
     *
     * @return the available locales
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * systemLocation
     *
     * @return the country of the default locale, else the region property, else "unknown"
     */
    public static String getSystemLocation() {
        // An empty locale country falls back to the region property. getProp also returns
        // "unknown" when that property is empty.
        String systemLocation = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(systemLocation)) {
            HiAILog.w(TAG, "get country from locale empty");
            systemLocation = SystemPropertiesUtil.getProp("ro.product.locale.region", "unknown");
        }
        return systemLocation;
    }

    /**
     * To obtain the device model of phone.
     * <p>
     * Permission-free access.
     *
     * @return String the device model of phone
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * To obtain the current version of phone.
     * <p>
     * Permission-free access.
     *
     * @return String the current version of phone
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * getTime
     *
     * @return the current time as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTime() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is. The time is in the
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date currentTime = new Date();
        return formatter.format(currentTime);
    }

    /**
     * getTimeZone
     *
     * @return the short display name of the default time zone
     */
    public static String getTimeZone() {
        // false asks for the standard-time name, so the result is the same during daylight saving
        // time.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * To obtain GET_UDID.
     * <p>
     * Permission-free access.
     *
     * @return String udid if success else null
     */
    public static String getUDID() {
        String strUDID = null;

        try {
            Class buildClass = Class.forName(BUILDEX);
            // getUDID is looked up with no parameters. For a static method the receiver passed to
            // invoke is ignored.
            Object invoke = buildClass.getDeclaredMethod(GET_UDID_METHOD).invoke(buildClass);

            // A result that is not a String leaves strUDID null.
            if (invoke instanceof String) {
                strUDID = (String) invoke;
            }

            return strUDID;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            HiAILog.e(TAG, "get uid failed ");
        }

        // Reached only after one of the listed exceptions. Other exceptions are not caught here.
        return strUDID;
    }
}
