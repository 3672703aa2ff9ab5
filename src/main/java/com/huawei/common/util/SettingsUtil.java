/*
 * Reads Android system, global and secure settings through one shared content resolver, with a
 * nested class for each settings table. Each nested get takes a default value whose runtime type
 * also picks the lookup: String, Integer and Float read the setting and fall back to that default.
 * Any other type, or null, is returned untouched and no setting is read. The resolver is taken
 * from the application when the class is first loaded, so the application object must exist before
 * any nested class is used.
 */
package com.huawei.common.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Settings 辅助类
 */
@DecisionflowImportable
public class SettingsUtil {
    @DecisionflowImportable
    public static final int TYPE_SECURE = 2;

    public static final int TYPE_GLOBAL = 1;

    public static final int TYPE_SYSTEM = 3;

    /**
     * Fetched once during class initialization and shared by all three nested classes; a null
     * application here would make class initialization fail.
     */
    private static ContentResolver contentResolver = AppWrapper.getApplication().getContentResolver();

    private SettingsUtil() {
    }

    /**
     * system
     */
    public static class System {
        /**
         * The default doubles as the type selector: get("k", 5) reads an int and yields 5 when the
         * key is absent or not a valid integer, while get("k", "x") yields "x" when the stored
         * string is missing or empty, so an empty setting is never returned.
         */
        public static <T> T get(String key, T type) {
            if (type instanceof String) {
                String res = Settings.System.getString(contentResolver, key);
                if (TextUtils.isEmpty(res)) {
                    return type;
                }
                // The unchecked cast holds only because T was inferred from a String default.
                return (T) res;
            } else if (type instanceof Integer) {
                // The instanceof check guarantees type is non-null, so unboxing it to the int
                // parameter cannot throw.
                Integer num = getInt(key, (Integer) type);
                return (T) num;
            } else if (type instanceof Float) {
                Float num = getFloat(key, (Float) type);
                return (T) num;
            }
            // Reached for Long, Boolean, null and any other type, with no lookup made.
            return type;
        }

        private static Float getFloat(String key, float defaultNum) {
            return Settings.System.getFloat(contentResolver, key, defaultNum);
        }

        private static Integer getInt(String key, int defaultNum) {
            return Settings.System.getInt(contentResolver, key, defaultNum);
        }

    }

    /**
     * global
     */
    public static class Global {
        /**
         * Same dispatch and fallbacks as System.get, applied to the global table.
         */
        public static <T> T get(String key, T type) {
            if (type instanceof String) {
                String res = Settings.Global.getString(contentResolver, key);
                if (TextUtils.isEmpty(res)) {
                    return type;
                }
                return (T) res;
            } else if (type instanceof Integer) {
                Integer num = getInt(key, (Integer) type);
                return (T) num;
            } else if (type instanceof Float) {
                Float num = getFloat(key, (Float) type);
                return (T) num;
            }
            return type;
        }

        private static Float getFloat(String key, float defaultNum) {
            return Settings.Global.getFloat(contentResolver, key, defaultNum);
        }

        private static Integer getInt(String key, int defaultNum) {
            return Settings.Global.getInt(contentResolver, key, defaultNum);
        }

    }

    /**
     * secure
     */
    public static class Secure {
        /**
         * Same dispatch and fallbacks as System.get, applied to the secure table.
         */
        public static <T> T get(String key, T type) {
            if (type instanceof String) {
                String res = Settings.Secure.getString(contentResolver, key);
                if (TextUtils.isEmpty(res)) {
                    return type;
                }
                return (T) res;
            } else if (type instanceof Integer) {
                Integer num = getInt(key, (Integer) type);
                return (T) num;
            } else if (type instanceof Float) {
                Float num = getFloat(key, (Float) type);
                return (T) num;
            }
            return type;
        }

        private static Float getFloat(String key, float defaultNum) {
            return Settings.Secure.getFloat(contentResolver, key, defaultNum);
        }

        private static Integer getInt(String key, int defaultNum) {
            return Settings.Secure.getInt(contentResolver, key, defaultNum);
        }

    }

}
