/*
 * Reads a system property through a vendor system-properties class found by reflection, returning
 * the caller's default whenever the class or method is unavailable or yields nothing usable.
 */
package com.huawei.intelligence.hibrain.decisionflow.androidlog;

import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SystemPropertiesUtil {

    private static final String logTag = "SystemPropertiesUtil";

    /**
     * Private constructor: the class only offers a static helper.
     */
    private SystemPropertiesUtil() {

    }

    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            // The class is instantiated with its no-argument constructor and its get(key, default)
            // method is invoked on that instance.
            Object callResult = getMethod.invoke(systemPropertiesClass.newInstance(), key, defaultValue);
            if (callResult instanceof String) {
                String result = (String) callResult;
                // An empty string result is treated like a missing one and falls through to the
                // default.
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            } else {
                // A non-String result, including null, logs this warning and then returns the
                // default.
                Logger.warn(logTag, "value should be String.");
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException |
                IllegalAccessException | InvocationTargetException e) {
            // ignore this
        }

        return defaultValue;
    }
}
