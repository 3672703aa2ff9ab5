/*
 * Null-tolerant checks for empty and blank strings.
 */
package com.huawei.intelligence.utils;

/**
 * String Utils
 */
public class StringUtils {
    private StringUtils() {
        // utility class, not to be instantiated
    }

    /**
     * Whether the string is null or has no characters.
     *
     * @param str string
     * @return true if is empty, otherwise false
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Whether the string is null or holds only whitespace.
     *
     * @param str string
     * @return true if is blank, otherwise false
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to and including the space character at both ends, so " \t" is
        // blank but not empty, while "a " is neither.
        return str == null || str.trim().isEmpty();
    }
}
