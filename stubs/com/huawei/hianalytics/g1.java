/*
 * Stand-in for the analytics SDK's helper com.huawei.hianalytics.g1 (its name as callers use it):
 * turns an event's parameter map into JSON.
 */
package com.huawei.hianalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter map to JSON.
 */
public class g1 {
    private g1() {
    }

    /**
     * The map as a JSONObject; entries with a null key are left out.
     */
    public static JSONObject a(LinkedHashMap<String, String> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // A null key cannot be stored.
            }
        }
        return json;
    }
}
