/*
 * Only writes info log lines when a business call is reported or a service connects or
 * disconnects; the class keeps no state, and the static synchronization just serializes those log
 * calls on the class lock.
 */
package com.huawei.common;

import com.huawei.common.util.Logger;

/**
 * adapter util
 *
 */
public class AdapterUtil {
    private static final String TAG = "AdapterUtil";

    private AdapterUtil() {
    }

    /**
     * Business called
     *
     * @param category category
     * @param dataId dataId
     */
    public static synchronized void businessCalled(String category, String dataId) {
        Logger.info(TAG, "business is called, category: %s, dataId: %s.", category, dataId);
    }

    /**
     * disconnected
     */
    public static synchronized void disServiceDisconnected() {
        Logger.info(TAG, "dis is disconnected on phone");
    }

    /**
     * connected
     */
    public static synchronized void disServiceConnected() {
        Logger.info(TAG, "dis is connected on phone");
    }
}
