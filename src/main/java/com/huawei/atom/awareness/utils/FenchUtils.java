package com.huawei.atom.awareness.utils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.schedule.data.RequestEvent;

/**
 * awareness fench Utils class.
 */
public class FenchUtils {
    private static final String TAG = "FenchUtils";

    private FenchUtils() {
    }

    /**
     * get long value from fence.
     *
     * @param event input event
     * @param key   key
     * @param defaultValue def
     * @return value
     */
    public static long getLongeanValueFromFence(RequestEvent event, String key, long defaultValue) {
        if (event == null || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "getSting empty input event or key");
            return defaultValue;
        }

        // Bundle.getLong is given defaultValue, so a Bundle without the key yields defaultValue.
        return (long)event.getArg("args")
                .filter(o -> o instanceof Bundle)
                .map(o -> ((Bundle)o).getLong(key, defaultValue))
                .orElse(defaultValue);
    }

    /**
     * get string value from fence.
     *
     * @param event input event
     * @param key   key
     * @param defaultValue def
     * @return value
     */
    public static String getStringValueFromFence(RequestEvent event, String key, @NonNull String defaultValue) {
        if (event == null || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "getSting empty input event or key");
            return defaultValue;
        }

        // Bundle.getString can return null for an absent key, and map then yields an empty
        // Optional, so defaultValue is returned in that case.
        return (String)event.getArg("args")
            .filter(o -> o instanceof Bundle)
            .map(o -> ((Bundle)o).getString(key))
            .orElse(defaultValue);
    }
}
