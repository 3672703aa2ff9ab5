package com.huawei.common.userprofile;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.huawei.common.util.Logger;

import java.util.ArrayList;

/**
 * Bundle工具类
 *
 */
public class BundleUtil {
    /**
     * Every getter returns its default when the bundle is null or the read throws, but a missing
     * key may still yield null where noted.
     */
    private static final String TAG = "BundleUtil";

    private BundleUtil() {
    }

    /**
     * 从bundle中获取IBinder值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static IBinder getBinder(Bundle bundle, String key, IBinder defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        // Android's Bundle getters swallow type mismatches themselves; this catch covers failures
        // such as unparcelling errors.
        try {
            // The defaultValue is used only on null bundle or exception; a missing key returns
            // null here, not defaultValue.
            return bundle.getBinder(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取布尔值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取Bundle值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        // The default is a fresh empty Bundle, but a missing key still returns null because
        // getBundle ignores the default.
        return getBundle(bundle, key, new Bundle());
    }

    /**
     * 从bundle中获取BundleArrayList值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static ArrayList<Bundle> getBundleArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            return new ArrayList<>(0);
        }
        try {
            // Returns null when the key is absent; the empty list is only for a null bundle or a
            // thrown read.
            return bundle.getParcelableArrayList(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new ArrayList<>(0);
        }
    }

    /**
     * 从bundle中获取float值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getFloat(key, defaultValue);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取int值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取int数组值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static int[] getIntArray(Bundle bundle, String key) {
        if (bundle == null) {
            return new int[0];
        }
        try {
            // A missing key yields null rather than an empty array.
            return bundle.getIntArray(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new int[0];
        }
    }

    /**
     * 从bundle中获取long值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getLong(key, defaultValue);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取long数组值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static long[] getLongArray(Bundle bundle, String key) {
        if (bundle == null) {
            return new long[0];
        }
        try {
            // A missing key yields null rather than an empty array.
            return bundle.getLongArray(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new long[0];
        }
    }

    /**
     * 从bundle中获取ParcelableList值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static ArrayList<Parcelable> getParcelableArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            return new ArrayList<>(0);
        }
        try {
            // A missing key yields null rather than an empty list.
            return bundle.getParcelableArrayList(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new ArrayList<>(0);
        }
    }

    /**
     * 从bundle中获取string值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // The two-argument Bundle.getString returns defaultValue both for a missing key and
            // for a stored null.
            return bundle.getString(key, defaultValue);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取string数组值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static String[] getStringArray(Bundle bundle, String key) {
        if (bundle == null) {
            return new String[0];
        }
        try {
            // A missing key yields null rather than an empty array.
            return bundle.getStringArray(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new String[0];
        }
    }

    /**
     * 从bundle中获取stringList值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            return new ArrayList<>(0);
        }
        try {
            // A missing key yields null rather than an empty list.
            return bundle.getStringArrayList(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return new ArrayList<>(0);
        }
    }

    /**
     * 从bundle中获取Bundle值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @param defaultValue 默认
     * @return 解析得到的值
     */
    public static Bundle getBundle(Bundle bundle, String key, Bundle defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // A missing key returns null; defaultValue is used only on null bundle or exception.
            return bundle.getBundle(key);
        } catch (Exception e) {
            Logger.error(TAG, "get %s error", key);
            return defaultValue;
        }
    }

    /**
     * 从bundle中获取IBinder值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        // Null default, so callers must null-check the result.
        return getBinder(bundle, key, null);
    }

    /**
     * 从bundle中获取布尔值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    /**
     * 从bundle中获取int值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    /**
     * 从bundle中获取long值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0L);
    }

    /**
     * 从bundle中获取string值
     *
     * @param bundle 需要解析的bundle
     * @param key 键值
     * @return 解析得到的值
     */
    public static String getString(Bundle bundle, String key) {
        // Missing key gives an empty string, never null.
        return getString(bundle, key, "");
    }
}
