package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.utils.log.Logger;

public class NumberUtil {
    private static final String LOG_TAG = NumberUtil.class.getSimpleName();

    private NumberUtil() {}

    /**
     * parse long or default.
     *
     * @param timeoutSecondsStr timeout seconds after string
     * @param defaultVal        default value
     * @return number
     */
    public static long parseLongOrDefault(String timeoutSecondsStr, long defaultVal) {
        // A null or empty string returns the default without trying to parse.
        if (TextUtils.isEmpty(timeoutSecondsStr)) {
            return defaultVal;
        }

        long valLong = defaultVal;

        try {
            // Any unparsable text, including decimals or values outside long range, falls back to
            // the default.
            valLong = Long.parseLong(timeoutSecondsStr);
        } catch (NumberFormatException e) {
            Logger.verbose(LOG_TAG, "Long.parseLong Exception");
        }

        return valLong;
    }
}
