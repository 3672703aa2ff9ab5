/*
 * Stand-in for the device platform's com.huawei.android.emcom.EmcomManagerEx, the communication
 * radar. Reports are written to the Android log; nothing is sent anywhere.
 */
package com.huawei.android.emcom;

import android.util.Log;

import org.json.JSONObject;

/**
 * Communication radar reporting.
 */
public class EmcomManagerEx {
    private static final String TAG = "EmcomManagerEx";
    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    private EmcomManagerEx() {
    }

    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    public void reportCommunicationRadarInfo(JSONObject info, String extra) {
        Log.i(TAG, "radar info: " + info + " " + extra);
    }
}
