/*
 * Keeps runtime values in two in-memory stores, an int-keyed SparseArray and a String-keyed
 * ConcurrentHashMap, with a private SharedPreferences file named after TAG behind them. The typed
 * getters read memory first and, only when nothing is cached, the preference named "key" plus the
 * key, returning a zero, false or empty default when neither holds a value of the expected type.
 * The typed setters compare with that current value and return early when it is equal; otherwise
 * they update memory and queue a preference write with apply. get, set and the getNew methods work
 * on memory only.
 */
package com.huawei.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * cache for data
 *
 */
@DecisionflowImportable
public final class DataCache {
    /**
     * Keys for the int-keyed store; each also names its preference as "key" plus the number, so
     * IS_MOBILE_CONNECTED persists as "key3001".
     */
    public static final int IS_MOBILE_CONNECTED = 3001;

    public static final int IS_POWER_CONNECTED = 3002;

    public static final int IS_WIFI_ON = 3003;

    public static final int IS_WIFI_CONNECTED = 3004;

    public static final int IS_BLUETOOTH_ON = 3005;

    public static final int IS_BLUETOOTH_CONNECTED = 3006;

    public static final int IS_EARPHONE_IN = 3007;

    public static final int MOTION_STATE = 3008;

    public static final int LOCATION_TYPE = 3009;

    public static final int BASE_STATION = 3010;

    public static final int CONNECTED_WIFI_SSID = 3011;

    public static final int CONNECTED_WIFI_BSSID = 3012;

    public static final int CONNECTED_BLUETOOTH_SSID = 3013;

    public static final int CONNECTED_BLUETOOTH_BSSID = 3014;

    public static final int WEATHER = 3015;

    /**
     * current Temperature
     */
    public static final int CURRENT_TEMPERATURE = 3016;

    /**
     * location raw data hwpointlng
     */
    public static final int RAW_GPS_POINT_LNG = 3017;

    /**
     * location raw data hwpointlat
     */
    public static final int RAW_GPS_POINT_LAT = 3018;


    public static final int BATTERY_PERCENT = 2001;

    public static final int SERIAL_NUMBER = 1002;

    /**
     * Advertisement ID (ADID).
     */
    public static final int ADID = 100;

    /**
     * UDID
     */
    public static final int UDID = 102;
    public static final int EMUI_VERSION = 1001;
    public static final int PRODUCT_BASE_VERSION = 1004;

    /**
     * ORIGIN_EMUI_VERSION
     */
    @DecisionflowImportable
    public static final int ORIGIN_EMUI_VERSION = 1003;

    public static final int AB_LAST_FORECAST_TIMESTAMP = 4000;
    public static final int AB_FORECAST_INTERVAL = 4001;
    public static final int AB_LAST_RULE_TIMESTAMP = 4002;
    public static final int AB_RULE_INTERVAL = 4003;
    /**
     * Returned by getDouble and getNewDouble when no Double or Float is found, and used as the
     * parse default for stored strings.
     */
    private static final double INVALID_NUMBER = 0.0;
    /**
     * Serves as both log tag and SharedPreferences file name, so changing it switches every read
     * and write to a different preference file.
     */
    private static final String TAG = "DataCenter";
    /**
     * 屏幕状态id
     */
    @DecisionflowImportable
    public static final int SCREEN_STATUS = 2003;
    /**
     * SparseArray is not thread-safe, so get(int) and set(int, Object) synchronize on this
     * instance.
     */
    private static final SparseArray<Object> RUNNING_VARIABLES_BY_ID = new SparseArray<>();

    /**
     * ConcurrentHashMap rejects null values, which is why set(String, Object) removes the key on
     * null instead.
     */
    private static final ConcurrentHashMap<String, Object> RUNNING_VARIABLES_BY_NAME =
            new ConcurrentHashMap<>();

    private DataCache() {
    }

    /**
     * delete sp record
     *
     * @param keys keys to be delete
     */
    public static void delete(int[] keys) {
        // A null array is ignored; an empty one does nothing.
        if (keys == null) {
            return;
        }
        SharedPreferences preferences =
                HwRecSysApp.getInstance()
                        .getApplicationContext()
                        .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        for (int key : keys) {
            String spKey = "key" + key;
            if (preferences.contains(spKey)) {
                Logger.info(TAG, "SP delete " + spKey);
                // Removes only the persisted preference, one apply per key; the in-memory value
                // stays, so get and the typed getters still return it until set(key, null).
                preferences.edit().remove(spKey).apply();
            }
        }
    }

    /**
     * delete key
     *
     * @param key key
     */
    @DecisionflowImportable
    public static void deleteKey(int key) {
        // Same as delete for a single key, with the same limit to the preference file.
        SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        String spKey = "key" + key;
        if (preferences.contains(spKey)) {
            Logger.info(TAG, "SP delete " + spKey);
            preferences.edit().remove(spKey).apply();
        }
    }

    /**
     * get data by key
     *
     * @param key key
     * @return object return
     */
    public static Object get(int key) {
        synchronized (RUNNING_VARIABLES_BY_ID) {
            return RUNNING_VARIABLES_BY_ID.get(key);
        }
    }

    /**
     * 获取boolean
     *
     * @param key   key
     * @return boolean value, false if absent
     */
    public static boolean getBoolean(int key) {
        // A cached value of another type skips the preference fallback: after set(IS_WIFI_ON, 1)
        // this returns false.
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            value = preferences.getBoolean("key" + key, false);
        }
        if (value != null && value instanceof Boolean) {
            return (boolean) value;
        }
        return false;
    }

    /**
     * 获取double
     *
     * @param key   key
     * @return double value, 0.0 if absent
     */
    public static double getDouble(int key) {
        Object value = get(key);
        // Falls back only when nothing is cached; doubles are stored as strings by setDouble, e.g.
        // 36.6 as "36.6", and parsed back here.
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            String doubleStr = preferences.getString("key" + key, null);
            if (!TextUtils.isEmpty(doubleStr)) {
                // 返回为true的时候，该Object一定不为null
                return CommonUtil.getDouble(doubleStr, INVALID_NUMBER);
            }
        }
        // && binds tighter than ||, so this reads as a non-null Double or any Float; a cached
        // Integer such as 5 gives 0.0.
        if (value != null && value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return INVALID_NUMBER;
    }

    /**
     * 获取Float
     *
     * @param key   key
     * @return float value, 0.0f if absent
     */
    public static float getFloat(int key) {
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            value = preferences.getFloat("key" + key, 0.0f);
        }
        // Accepts a cached Double as well and narrows it to float.
        return value instanceof Double || value instanceof Float ? ((Number) value).floatValue() : 0.0f;
    }

    /**
     * 获取int
     *
     * @param key   key
     * @return int value, 0 if absent
     */
    @DecisionflowImportable
    public static int getInt(int key) {
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            // A cached Long also passes through toInt; an absent key yields 0 from the preference
            // default.
            value = preferences.getInt("key" + key, 0);
        }
        return toInt(value);
    }

    /**
     * 获取long
     *
     * @param key   key
     * @return long value, 0 if absent
     */
    public static long getLong(int key) {
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            value = preferences.getLong("key" + key, 0L);
        }
        // A cached Integer is widened, so set(key, 7) gives 7L here.
        return value != null && value instanceof Long || value instanceof Integer ? ((Number) value).longValue() : 0L;
    }

    /**
     * 获取double类型数据，直接从缓存获取
     *
     * @param key   key
     * @return double value, 0.0 if absent
     */
    public static double getNewDouble(int key) {
        // Memory only: unlike getDouble, no stored string is consulted.
        Object value = get(key);
        if (value != null && value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return INVALID_NUMBER;
    }

    /**
     * 获取int，不进行sp获取
     *
     * @param key   key
     * @return int value, 0 if absent
     */
    public static int getNewInt(int key) {
        // Memory only; same conversion rules as getInt.
        return toInt(get(key));
    }

    /**
     * Falls back to source when the result is empty, which includes a missing key or a cached
     * non-String value.
     */
    public static String getString(int key, String source) {
        String str = getString(key);
        return !TextUtils.isEmpty(str) ? str : source;
    }
    /**
     * getString
     *
     * @param key key
     * @return key to string
     */
    @DecisionflowImportable
    public static String getString(int key) {
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
            value = preferences.getString("key" + key, null);
        }
        // A cached non-String, such as an Integer, gives an empty string without looking at the
        // preferences.
        return value instanceof String ? (String) value : "";
    }

    /**
     * get string by key and resid
     *
     * @param key key
     * @param resid resource id
     * @return string by key and resid
     */
    public static String getString(int key, int resid) {
        // The resource is resolved only when the stored string is empty; an unknown resid makes
        // Context.getString throw Resources.NotFoundException.
        String str = getString(key);
        return !TextUtils.isEmpty(str)
            ? str
            : HwRecSysApp.getInstance().getApplicationContext().getString(resid);
    }


    /**
     * set data
     *
     * @param key   key
     * @param value value, null removes the key
     */
    @DecisionflowImportable
    public static void set(int key, Object value) {
        synchronized (RUNNING_VARIABLES_BY_ID) {
            // A null value deletes the entry so get(int) returns null and the typed getters fall
            // back to the preferences.
            if (value != null) {
                RUNNING_VARIABLES_BY_ID.put(key, value);
            } else {
                RUNNING_VARIABLES_BY_ID.delete(key);
            }
        }
    }

    /**
     * setBoolean
     * @param key   key
     * @param value  value
     */
    public static void setBoolean(int key, boolean value) {
        // Compares with the current value, so setting the default on an absent key is a no-op:
        // setBoolean(k, false) writes nothing when k is unset.
        if (getBoolean(key) == value) {
            return;
        }
        set(key, value);
        // apply writes asynchronously; the memory copy is updated first, so reads in this process
        // see the new value at once.
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key" + key, value)
                .apply();
    }

    /**
     * set double
     *
     * @param key   key
     * @param value value
     */
    public static void setDouble(int key, double value) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(getDouble(key), value) == 0) {
            return;
        }
        set(key, value);
        // Stored as a string, which getDouble parses back.
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString("key" + key, String.valueOf(value))
                .apply();
    }

    /**
     * set float
     *
     * @param key   key
     * @param value value
     */
    public static void setFloat(int key, float value) {
        // The current value may come from a cached Double narrowed to float, e.g. a cached 0.1
        // compares as 0.1f.
        if (Float.compare(getFloat(key), value) == 0) {
            return;
        }
        set(key, value);
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putFloat("key" + key, value)
                .apply();

    }

    /**
     * set int
     *
     * @param key   key
     * @param value value
     */
    @DecisionflowImportable
    public static void setInt(int key, int value) {
        // setInt(k, 0) on an unset key writes nothing, because getInt already returns 0.
        if (getInt(key) == value) {
            return;
        }
        set(key, value);
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putInt("key" + key, value)
                .apply();

    }

    /**
     * set long
     *
     * @param key   key
     * @param value value
     */
    public static void setLong(int key, long value) {
        // Same early return as setInt, with 0L as the absent value.
        if (getLong(key) == value) {
            return;
        }
        set(key, value);
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putLong("key" + key, value)
                .apply();
    }

    /**
     * 设置string
     *
     * @param key   key
     * @param value  value
     */
    public static void setString(int key, String value) {
        // getString returns an empty string for an unset key, so setString(k, "") is a no-op,
        // while setString(k, null) proceeds, deletes the cached entry and, since putString with
        // null acts as remove, clears the preference.
        if (TextUtils.equals(getString(key), value)) {
            return;
        }
        set(key, value);
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString("key" + key, value)
                .apply();
    }

    /**
     * Long is narrowed by keeping the low 32 bits, so 4294967297L becomes 1; anything else, null
     * included, gives 0.
     */
    private static int toInt(Object value) {
        if (value instanceof Integer) {
            return (int) value;
        }
        if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        return 0;
    }

    /**
     * 获取数据
     *
     * @param key   key
     * @return cached value, or null
     */
    public static Object get(String key) {
        // Memory only; a null key makes ConcurrentHashMap throw NullPointerException.
        return RUNNING_VARIABLES_BY_NAME.get(key);
    }

    /**
     * 设置数据
     *
     * @param key   key
     * @param value  value, null removes the key
     */
    public static void set(String key, Object value) {
        if (value != null) {
            RUNNING_VARIABLES_BY_NAME.put(key, value);
        } else {
            RUNNING_VARIABLES_BY_NAME.remove(key);
        }
    }

    /**
     * setBoolean
     * @param key  key
     * @param value value
     * @param defValue default value
     */
    public static void setBoolean(String key, boolean value, boolean defValue) {
        // Compares with getBoolean(key, defValue), so an unset key written with a value equal to
        // defValue stores nothing.
        if (getBoolean(key, defValue) == value) {
            return;
        }
        set(key, value);
        // Uses the same "key" prefix and file as the int-keyed setters, so the string key "3001"
        // maps to the same preference as int key 3001.
        HwRecSysApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key" + key, value)
                .apply();
    }

    /**
     * getBoolean
     * @param key  key
     * @param defValue default value
     * @return boolean result
     */
    public static boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        if (value == null) {
            SharedPreferences preferences = HwRecSysApp.getInstance().getApplicationContext().getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
            // defValue is only used when neither memory nor the preference holds the key.
            value = preferences.getBoolean("key" + key, defValue);
        }

        // Logs every read, including ones served from memory.
        Logger.info(TAG, "key: " + key + ", value: " + value);
        // A cached non-Boolean returns false, not defValue.
        if (value != null && value instanceof Boolean) {
            return (boolean) value;
        }
        return false;
    }
}
