/*
 * Static facade over `GlobalSearchConfigCache`, fetched once from `Container` at class load,
 * adding string and long reads with defaults.
 */
package com.huawei.recommendsystem.database;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;

public class GlobalSearchConfigDao {
    private static final String TAG = "GlobalSearchConfigDao";
    private static final GlobalSearchConfigCache cache = getCache();

    private GlobalSearchConfigDao() {
    }

    public static void delete(String key) {
        cache.delete(key);
    }

    private static GlobalSearchConfigCache getCache() {
        return Container.getInstance().getComponent(GlobalSearchConfigCache.class);
    }

    public static void putObject(String key, Object value) {
        cache.putObject(key, value);
    }

    public static void putString(String key, String value) {
        cache.putValue(key, value);
    }

    /**
     * A missing key, an empty value or a failed query all arrive as "" and return `defaultValue`.
     * For example, "42" gives 42, while "4.2" or "abc" fail `parseLong` and give `defaultValue`.
     */
    public static long getLong(String key, long defaultValue) {
        String strValue = getString(key);

        if (TextUtils.isEmpty(strValue)) {
            Logger.error(TAG, "strValue is empty!");
            return defaultValue;
        }

        long result;
        try {
            result = Long.parseLong(strValue);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Long value parse error!");
            result = defaultValue;
        }

        return result;
    }

    public static String getString(String key) {
        // Collapses both a missing row and a failed query into an empty string.
        return cache.getValue(key).orElse("");
    }

}
