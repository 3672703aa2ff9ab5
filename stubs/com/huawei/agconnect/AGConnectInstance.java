/*
 * Stand-in for the app-gallery connect SDK's com.huawei.agconnect.AGConnectInstance. The service
 * is not rebuilt: its options are read from the app's asset agconnect-services.json, where a path
 * such as "/a/b" names the value at key "a", then "b"; a missing file or path gives null.
 */
package com.huawei.agconnect;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's connection to app-gallery connect and its options.
 */
public class AGConnectInstance {
    private static final String TAG = "AGConnectInstance";
    private static final String CONFIG_ASSET = "agconnect-services.json";
    private static volatile AGConnectInstance instance;

    private final Options options;

    private AGConnectInstance(Options options) {
        this.options = options;
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null && context != null) {
            instance = new AGConnectInstance(new Options(readConfig(context)));
        }
    }

    public Options getOptions() {
        return options;
    }

    private static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no " + CONFIG_ASSET);
            return new JSONObject();
        }
    }

    /**
     * The options of the app's configuration.
     */
    public static class Options {
        private final JSONObject config;

        Options(JSONObject config) {
            this.config = config;
        }

        /**
         * The text at the path, or null.
         */
        public String getString(String path) {
            if (path == null) {
                return null;
            }
            Object node = config;
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).opt(part);
            }
            return node instanceof JSONObject || node == null ? null : String.valueOf(node);
        }
    }
}
