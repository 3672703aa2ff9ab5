/*
 * Reads system properties by reflectively calling a get method on a platform extension class,
 * falling back to the caller's default on failure. It also combines two such properties to decide
 * whether debug mode is on.
 */
package com.huawei.common.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SystemProperties反射方法调用
 *
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    private SystemPropertiesUtil() {

    }

    /**
     * 获取系统属性
     *
     * @param key 要获取属性的键值
     * @param defaultValue 默认值
     * @return 系统属性值
     */
    public static String getProp(String key, String defaultValue) {
        String value = defaultValue;

        try {
            Class<?> c = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            // The method is invoked on a fresh instance made with newInstance, so the class needs
            // an accessible no-argument constructor; any of the caught reflective failures leaves
            // value at the default.
            Object object = get.invoke(c.newInstance(), key, defaultValue);
            if (object instanceof String) {
                value = (String) object;

                // An empty property counts as unset and yields the default, and a non-String
                // result also keeps the default.
                if (TextUtils.isEmpty(value)) {
                    value = defaultValue;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.error(TAG, "SystemPropertiesUtil get Error.");
        }

        return value;
    }

    /**
     * 判断是否调试模式
     *
     * @return 如果是调试模式返回true，否则返回false
     */
    public static boolean isDebugOn() {
        // 是否是cn用户
        boolean isCNUser = "CN".equals(SystemPropertiesUtil.getProp("ro.product.locale.region", "CN"));
        String userType = getProp("ro.logsystem.usertype", "0");
        Logger.info(TAG, "debugOnFlag is:" + userType);
        String onFlag;

        // 如果是中国的用户: on=3，否则 on=5
        if (isCNUser) {
            onFlag = "3";
        } else {
            onFlag = "5";
        }

        // A missing region defaults to CN, so the check needs user type 3 there and 5 elsewhere;
        // for example, region US with user type 3 gives false.
        return onFlag.equals(userType);
    }
}
