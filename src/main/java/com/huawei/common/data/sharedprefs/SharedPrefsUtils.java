/*
 * Static wrappers over Android SharedPreferences: each call opens the named file in MODE_PRIVATE
 * through the given Context, then either reads a key with a caller-supplied default or writes
 * through an editor whose commit() result is returned. Nothing is cached between calls; every call
 * looks the file up again by name. Readers fall back to the default when the context or the
 * preferences object is null, and writers return false in the same cases. SharedPrefsHelper calls
 * these with its application instance and its fixed file names.
 */
package com.huawei.common.data.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manage shared Preferences.
 */
public final class SharedPrefsUtils {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private SharedPrefsUtils() {
    }

    /**
     * 根据文件名清空整个文件所有键值
     *
     * @param context 需确保当前上下文可用
     * @param sp      文件名，数据存放在data/data/包名/shared_preference目录下
     * @return 是否删除成功
     */
    public static boolean clearPreference(Context context, String sp) {
        // Both null and "" are rejected as file names here, unlike the typed getters and setters,
        // which check only the context.
        if (context == null || TextUtils.isEmpty(sp)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return false;
        }
        // commit() writes synchronously and reports success; every key in this one file is
        // removed, and other files are untouched.
        return preferences.edit().clear().commit();
    }

    public static Set<String> getAllKey(Context context, String sp) {
        if (context == null || TextUtils.isEmpty(sp)) {
            return Collections.emptySet();
        }
        Map<String, ?> allMap = getAllMap(context, sp);
        // keySet is a view of the map from getAllMap, not a copy; a null context or empty name
        // gives an empty set.
        return allMap.keySet();
    }

    public static Map<String, ?> getAllMap(Context context, String sp) {
        if (context == null || TextUtils.isEmpty(sp)) {
            return Collections.emptyMap();
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return Collections.emptyMap();
        }
        // Each entry keeps the type it was stored with, hence the wildcard value type.
        return preferences.getAll();
    }

    public static boolean getBooleanPreference(Context context, String sp, String key, boolean def) {
        if (context == null) {
            return def;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        // A missing key yields def; a key stored with a different type makes the typed getter
        // throw ClassCastException instead.
        return preferences.getBoolean(key, def);
    }

    public static float getFloatPreference(Context context, String sp, String key, float def) {
        if (context == null) {
            return def;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        return preferences.getFloat(key, def);
    }

    public static int getIntegerPreference(Context context, String sp, String key, int def) {
        if (context == null) {
            return def;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        return preferences.getInt(key, def);
    }

    public static long getLongPreference(Context context, String sp, String key, long def) {
        if (context == null) {
            return def;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        return preferences.getLong(key, def);
    }

    public static String getStringPreference(Context context, String sp, String key, String def) {
        if (context == null) {
            return def;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        return preferences.getString(key, def);
    }

    public static Set<String> getStringSetPreference(Context context, String sp, String key, Set<String> def) {
        if (context == null) {
            return def;
        }
        // A null preferences object returns this fresh empty set, while a null context returns
        // def, so the two failure paths can differ when def is null or non-empty.
        Set<String> emptySet = new HashSet<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return emptySet;
        }
        // Returns the stored set or def; SharedPrefsHelper.getRulesQuit copies the result into a
        // new HashSet before editing it and writes a whole set back.
        return sharedPreferences.getStringSet(key, def);
    }

    public static boolean remove(Context context, String sp, String key) {
        // Removing requires a non-empty file name and key; otherwise false is returned without
        // touching storage.
        if (context == null || TextUtils.isEmpty(sp) || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences == null) {
            return false;
        }
        return preferences.edit().remove(key).commit();
    }

    public static boolean setBooleanPreference(Context context, String sp, String key, boolean value) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            // commit() blocks the calling thread until the write finishes; its boolean is passed
            // straight back to the caller.
            return editor.commit();
        }
        return false;
    }

    public static boolean setFloatPreference(Context context, String sp, String key, float value) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            return editor.commit();
        }
        return false;
    }

    public static boolean setIntegerPreference(Context context, String sp, String key, int value) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
        return false;
    }

    public static boolean setLongPreference(Context context, String sp, String key, long value) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
        return false;
    }

    public static boolean setStringPreference(Context context, String sp, String key, String value) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        // The string and string-set setters also refuse a null or empty key and return false,
        // which the boolean, float, int and long setters do not check; a null value makes
        // putString remove the key.
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    public static boolean setStringSetPreference(Context context, String sp, String key, Set<String> value) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            // A null set passed to putStringSet removes the key rather than storing an empty set.
            editor.putStringSet(key, value);
            return editor.commit();
        }
        return false;
    }
}
