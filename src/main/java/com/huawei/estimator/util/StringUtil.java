/*
 * Joins strings with an underscore separator.
 */
package com.huawei.estimator.util;

import com.huawei.common.util.Logger;

public class StringUtil {
    private StringUtil() {
    }

    private static final String TAG = "StringUtil";

    private static final String CONCATENATION = "_";

    /**
     * For example ("a", "b", "c") gives "a_b_c", and a single element comes back unchanged. Null
     * elements appear as "null", and a null or empty argument gives "" with a warning.
     */
    public static String concatStrings(String... strings) {
        if (strings == null || strings.length == 0) {
            Logger.warn(TAG, "strings is null or len is zero");
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder().append(strings[0]);
        for (int i = 1; i < strings.length; ++i) {
            stringBuilder.append(CONCATENATION).append(strings[i]);
        }

        return stringBuilder.toString();
    }


}
