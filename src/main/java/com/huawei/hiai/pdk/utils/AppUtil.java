/*
 * Reads one meta-data entry from another package's manifest through PackageManager and returns it
 * as optional text.
 */
package com.huawei.hiai.pdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Optional;

/**
 * Reads information of installed apps.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    /**
     * Reads a meta-data value of an app.
     *
     * @param context context
     * @param packageName the app
     * @param key meta-data name
     * @return the value as text, empty when the app or the value is missing
     */
    public static Optional<String> getMetaData(Context context, String packageName, String key) {
        if (context == null || packageName == null || key == null) {
            return Optional.empty();
        }
        try {
            // GET_META_DATA is required, or info.metaData stays empty.
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return Optional.empty();
            }
            // Meta-data values can be numbers or booleans as well as text; String.valueOf turns an
            // integer 5 into "5".
            return Optional.ofNullable(metaData.get(key)).map(String::valueOf);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and treated as having no value.
            HiAILog.e(TAG, "package not found: " + packageName);
            return Optional.empty();
        }
    }
}
