/*
 * Small string helpers: masking that keeps a short head and tail of a value around a fixed run of
 * asterisks, a null-or-empty test, and string repetition.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Collections;

import lombok.NonNull;

/**
 * Text Utils
 */
public class TextUtils {
    private TextUtils() {

    }

    /**
     * 字符串脱敏
     *
     * @param content 字符串
     * @return 处理后字符串
     */
    public static String mask(String content) {
        if (isEmpty(content)) {
            return "";
        }
        int length = content.length();
        String start;
        String end;
        // Short values are padded rather than cut: padRight and padLeft add targetLength - length
        // + 1 stars. So "ab" becomes "ab**" and "**ab", and the result is "ab**********ab".
        if (length <= 3) {
            start = padRight(content, 3);
            end = padLeft(content, 3);
        } else {
            start = content.substring(0, 3);
            end = content.substring(length - 3);
        }
        return start + "******" + end;
    }

    private static String padRight(String originContent, int targetLength) {
        StringBuilder builder = new StringBuilder();
        builder.append(originContent);
        int length;
        for (length = originContent.length(); length <= targetLength; length++) {
            builder.append("*");
        }
        return builder.toString();
    }

    private static String padLeft(String originContent, int targetLength) {
        StringBuilder builder = new StringBuilder();
        int length;
        for (length = originContent.length(); length <= targetLength; length++) {
            builder.append("*");
        }
        return builder.append(originContent).toString();
    }

    /**
     * text是否为空
     *
     * @param str char sequence
     * @return true if is empty, otherwise false
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 重复一个字符串n次
     *
     * @param str 字符串
     * @param repeatTimes repeat times
     * @return repeated string
     */
    public static String repeat(@NonNull String str, int repeatTimes) {
        // A count of zero gives an empty string through nCopies. For example, repeat("ab", 3) is
        // "ababab".
        Assert.assertTrue(repeatTimes >= 0, "repeatTimes should not be negative.");
        return String.join("", Collections.nCopies(repeatTimes, str));
    }
}
