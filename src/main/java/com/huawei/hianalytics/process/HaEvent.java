/*
 * Holds one analytics event (a name, its parameters as a JSONObject, and a creation time in epoch
 * milliseconds), with factories that stamp the current time.
 */
package com.huawei.hianalytics.process;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HaEvent {

    public final long timestamp;
    public final String eventName;
    public final JSONObject params;

    public HaEvent(String eventName, JSONObject params, long timestamp) {
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.params = params;
    }

    public static HaEvent create(String eventName, LinkedHashMap<String, String> params) {
        // A null map becomes an empty JSONObject, so this factory never stores null params; the
        // JSONObject overload stores whatever it is given.
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        return new HaEvent(eventName, json, System.currentTimeMillis());
    }

    public static HaEvent create(String eventName, JSONObject params) {
        return new HaEvent(eventName, params, System.currentTimeMillis());
    }
}
