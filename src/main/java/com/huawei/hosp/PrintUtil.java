/*
 * Formats a list of integers as lowercase hex strings joined by semicolons.
 */
package com.huawei.hosp;

import java.util.List;

/**
 * Print Util class
 *
 */
public class PrintUtil {
    public static final int START_INDEX = 0;
    private PrintUtil() {
    }

    public static String toHexList(List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }

        final StringBuilder builder = new StringBuilder(values.size());
        for (Integer value : values) {
            String tmp = Integer.toHexString(value);
            // The separator goes before every value except the first, so [10, 255] yields "a;ff".
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(tmp);
        }

        return builder.substring(START_INDEX, builder.length());
    }
}
