/*
 * Offers a null-or-empty test used across these utilities and a masking helper that keeps
 * characters from each end of a string around six asterisks.
 */
package com.huawei.decision.util;

public class TextUtils {
    private TextUtils() {}

    public static String anonymous(String str) {
        if (isEmpty(str)){
            return "";
        }
        int length = str.length();
        String prefix;
        String suffix;
        // Strings of up to three characters are padded rather than cut: for "ab" each filling loop
        // runs for index 2 and 3, giving prefix "ab**", suffix "**ab" and result "ab********ab".
        if (length <= 3){
            prefix = fillingPrefix(str, 3);
            suffix = fillingSuffix(str, 3);
        } else {
            // Longer strings keep their first and last three characters, so "abcdefgh" becomes
            // "abc******fgh" and the kept parts of "abcd" overlap as "abc******bcd".
            prefix = str.substring(0, 3);
            suffix = str.substring(length - 3);
        }
        return prefix + "******" + suffix;
    }

    private static String fillingPrefix(String str, int maxLength){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        int size = str.length();
        for (int index = size; index <= maxLength; index++){
            stringBuilder.append("*");
        }
        return stringBuilder.toString();
    }

    private static String fillingSuffix(String str, int maxLength){
        StringBuilder stringBuilder = new StringBuilder();
        int size = str.length();
        for (int index = size; index <= maxLength; index++){
            stringBuilder.append("*");
        }
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * 字符串是否为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
