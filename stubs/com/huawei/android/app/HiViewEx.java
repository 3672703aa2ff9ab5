/*
 * Stand-in for the device platform's com.huawei.android.app.HiViewEx, the event reporting
 * service. Events are written to the Android log; nothing is sent anywhere.
 */
package com.huawei.android.app;

import android.util.Log;

import org.json.JSONObject;

/**
 * Builds and reports HiView events.
 */
public class HiViewEx {
    private static final String TAG = "HiViewEx";

    private HiViewEx() {
    }

    public static HiEventEx byJson(int eventId, JSONObject json) {
        return new HiEventEx(eventId, json);
    }

    public static int report(HiEventEx event) {
        if (event == null) {
            return -1;
        }
        Log.i(TAG, "event " + event.eventId + ": " + event.json);
        return 0;
    }

    /**
     * One event: its id and its JSON payload.
     */
    public static class HiEventEx {
        private final int eventId;
        private final JSONObject json;

        HiEventEx(int eventId, JSONObject json) {
            this.eventId = eventId;
            this.json = json == null ? new JSONObject() : json;
        }
    }
}
