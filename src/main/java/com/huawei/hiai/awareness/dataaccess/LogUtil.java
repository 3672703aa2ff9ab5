/*
 * Static logging helpers that prefix each tag with a fixed module string and silently drop any
 * call whose tag or message is null.
 */
package com.huawei.hiai.awareness.dataaccess;

import android.util.Log;

public class LogUtil {
    private static final String LOG_TAG = "CAWARENESS_DATAACCESS_";

    private LogUtil() {
    }

    public static void error(String tag, String str) {
        if (tag == null || str == null) {
            return;
        }
        Log.e(LOG_TAG + tag, str);
    }

    public static void info(String tag, String str) {
        if (tag == null || str == null) {
            return;
        }
        Log.i(LOG_TAG + tag, str);
    }
}
