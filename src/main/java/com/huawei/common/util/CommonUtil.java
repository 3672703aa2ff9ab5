/*
 * Holds static helpers used across the app. Log masking either forwards to decision TextUtils or
 * masks locally, and anonymousJson walks a parsed JSON tree and masks only string values. The
 * number parsers trim their input and fall back to a default on null or bad text. File and asset
 * readers return "" or false on failure instead of throwing, and the binding helpers swallow the
 * exceptions that Context throws. Two converters move values between a Bundle and a Map.
 */
package com.huawei.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.huawei.intelligence.hibrain.decisionflow.util.IoUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Common helpers of the app: anonymising for logs, lenient number parsing, files and assets,
 * service binding and Bundle/Map conversion.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static final String CITY_SIGN = "市";

    private static final char MASK = '*';

    /**
     * Chunk size used by copy; it does not limit how much is copied in total.
     */
    private static final int BUFFER_SIZE = 4096;

    private CommonUtil() {
    }

    /**
     * Anonymises a value for the log: keeps three characters at each end, see decision TextUtils.
     *
     * @param str value
     * @return anonymised value
     */
    public static String anonymous(String str) {
        return com.huawei.decision.util.TextUtils.anonymous(str);
    }

    /**
     * Anonymises a value for the log, keeping only its first keepLength characters.
     *
     * @param str value
     * @param keepLength number of leading characters kept
     * @return anonymised value of the same length
     */
    public static String anonymous(String str, int keepLength) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Clamps keepLength into the range 0 to the length of the text, so a negative value keeps
        // nothing and a value past the end keeps everything. For example, ("abcdef", 2) gives
        // "ab****" and ("abc", 9) gives "abc".
        int keep = Math.max(0, Math.min(keepLength, str.length()));
        StringBuilder builder = new StringBuilder(str.substring(0, keep));
        for (int i = keep; i < str.length(); i++) {
            builder.append(MASK);
        }
        return builder.toString();
    }

    /**
     * Anonymises content (JSON) for the log.
     *
     * @param content content
     * @return content with each value anonymised
     */
    public static String anonymousContent(String content) {
        return anonymousJson(content);
    }

    /**
     * Anonymises JSON for the log: keeps its structure and keys, anonymises each text value.
     *
     * @param json JSON text
     * @return anonymised JSON, or the anonymised text if it is no JSON
     */
    public static String anonymousJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            // Objects and arrays keep their shape and keys. The result is written as compact JSON,
            // so the input's whitespace is lost.
            return anonymousElement(JsonParser.parseString(json)).toString();
        } catch (JsonParseException e) {
            // Text that fails to parse is masked as a whole.
            return anonymous(json);
        }
    }

    private static JsonElement anonymousElement(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                result.add(entry.getKey(), anonymousElement(entry.getValue()));
            }
            return result;
        }
        if (element.isJsonArray()) {
            JsonArray result = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                result.add(anonymousElement(item));
            }
            return result;
        }
        // Only string primitives are masked; numbers, booleans and nulls pass through unchanged.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(anonymous(element.getAsString()));
        }
        return element;
    }

    public static int getInteger(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // trim lets " 42 " parse as 42. Overflow such as "3000000000" throws
            // NumberFormatException and yields the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float getFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "NaN" or "1e3", so these don't fall back
            // to the default.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Drops the city sign from the end of a city name, so "X市" and "X" compare equal.
     *
     * @param cityName city name
     * @return the name without the sign, "" for null
     */
    public static String removeCitySign(String cityName) {
        if (cityName == null) {
            return "";
        }
        String name = cityName.trim();
        // Only one trailing sign is removed, and only after trimming, so " X市 " gives "X".
        return name.endsWith(CITY_SIGN) ? name.substring(0, name.length() - CITY_SIGN.length()) : name;
    }

    public static byte[] stringToBytes(String str, String charsetName) {
        if (str == null) {
            return new byte[0];
        }
        try {
            // The charset is looked up by name; an unknown name falls back to UTF-8 instead of
            // failing.
            return str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, "unsupported charset %s", charsetName);
            return str.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Whether the cursor is missing or holds no row.
     *
     * @param cursor cursor
     * @return true if there is nothing to read
     */
    public static boolean isNullOrEmptyCursor(Cursor cursor) {
        // A count of zero or less covers an empty result; the cursor position is not moved.
        return cursor == null || cursor.getCount() <= 0;
    }

    public static String getCanonicalPath(File file) {
        if (file == null) {
            return "";
        }
        try {
            // The canonical path resolves ".." and symlinks. On I/O failure the absolute path,
            // which keeps them, is returned instead.
            return file.getCanonicalPath();
        } catch (IOException e) {
            Logger.warn(TAG, "getCanonicalPath failed");
            return file.getAbsolutePath();
        }
    }

    /**
     * Reads a file as UTF-8 text.
     *
     * @param path file path
     * @return its text, "" if it can't be read
     */
    public static String getFileContentByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return IoUtil.readFileSafely(path);
    }

    /**
     * Reads an asset of the app as UTF-8 text.
     *
     * @param assetPath path in the assets
     * @return its text, "" if it can't be read
     */
    public static String getFileContentOfAsset(String assetPath) {
        // Depends on the app singleton; before it exists this returns "" instead of throwing.
        HwRecSysApp app = HwRecSysApp.getInstance();
        if (app == null) {
            Logger.warn(TAG, "app not started, can't read asset");
            return "";
        }
        return getFileContentOfAsset(app.getAssets(), assetPath);
    }

    /**
     * Reads an asset as UTF-8 text.
     *
     * @param assetManager assets
     * @param assetPath path in the assets
     * @return its text, "" if it can't be read
     */
    public static String getFileContentOfAsset(AssetManager assetManager, String assetPath) {
        if (assetManager == null || TextUtils.isEmpty(assetPath)) {
            return "";
        }
        // Both streams close automatically, also on failure. The whole asset is held in memory
        // before it is decoded.
        try (InputStream in = assetManager.open(assetPath);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(TAG, "read asset %s failed", assetPath);
            return "";
        }
    }

    /**
     * Copies an asset to a file, making its folder.
     *
     * @param assetManager assets
     * @param assetPath path in the assets
     * @param targetPath file to write
     * @return true if the file was written
     */
    public static boolean releaseFileFromAsset(AssetManager assetManager, String assetPath, String targetPath) {
        if (assetManager == null || TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        // A null parent, as with a bare file name, needs no folder; missing folders are made
        // before writing.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.warn(TAG, "mkdirs failed for %s", assetPath);
            return false;
        }
        try (InputStream in = assetManager.open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "release asset %s failed", assetPath);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        // read returns -1 at the end of the stream. Each chunk is written with its real length, so
        // a short last read adds no stray bytes.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static boolean bindService(Context context, ServiceConnection connection, Intent intent, int flags) {
        if (context == null || connection == null || intent == null) {
            return false;
        }
        try {
            // A SecurityException, thrown when the caller may not bind the service, becomes false
            // like an unsuccessful bind.
            return context.bindService(intent, connection, flags);
        } catch (SecurityException e) {
            Logger.warn(TAG, "bindService not allowed");
            return false;
        }
    }

    public static void unBindService(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return;
        }
        try {
            // The IllegalArgumentException thrown for a connection that isn't bound is logged and
            // ignored, so unbinding twice does not throw.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "service not bound");
        }
    }

    public static Map<String, Object> transBundle2Map(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            // Values are taken untyped, so the map holds whatever types the bundle held.
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static Bundle transMap2Bundle(Map<?, ?> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys are turned into text, so a null key becomes "null", and the keys 1 and "1"
            // collide, with one overwriting the other.
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // A null value is stored as a null String, so its key still appears in the bundle.
            if (value == null || value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
