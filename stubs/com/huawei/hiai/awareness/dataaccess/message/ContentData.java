/*
 * Stand-in for the awareness data access library (com.huawei.hiai.awareness.dataaccess.message):
 * the message beans that are reported to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a message: a header and a JSON payload.
 */
public class ContentData {
    private final JSONObject header = new JSONObject();
    private final Payload payload = new Payload();

    public JSONObject getHeader() {
        return header;
    }

    public void setHeader(String key, String value) {
        putSafely(header, key, value);
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(String key, String value) {
        putSafely(payload, key, value);
    }

    public void setPayload(String key, JSONObject value) {
        putSafely(payload, key, value);
    }

    /**
     * Common event fields: the event time and the device model.
     */
    public JSONObject getDefaultEventCommonInfo() {
        JSONObject info = new JSONObject();
        putSafely(info, "timestamp", System.currentTimeMillis());
        putSafely(info, "deviceModel", Build.MODEL);
        return info;
    }

    private static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A null key is dropped.
        }
    }

    /**
     * The payload object; a put with a null key is dropped rather than thrown.
     */
    public static class Payload extends JSONObject {
        @Override
        public JSONObject put(String name, Object value) {
            try {
                super.put(name, value);
            } catch (JSONException e) {
                // A null key is dropped.
            }
            return this;
        }
    }
}
