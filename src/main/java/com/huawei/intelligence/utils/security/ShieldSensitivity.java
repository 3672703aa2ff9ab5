package com.huawei.intelligence.utils.security;

import com.huawei.intelligence.utils.StringUtils;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Common utility functions for handling sensitive information
 */
public final class ShieldSensitivity {
    private static final int SHORT_LENGTH = 3;

    private static final int MEDIUM_SUFFIX_OFFSET = 5;

    private static final int MEDIUM_LENGTH = 9;

    private static final String FULL_MASK = "***";

    private static final String MIDDLE_MASK = "**";

    private static final int MAX_INPUT_LENGTH = 128;

    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\r|\n");

    private ShieldSensitivity() {
    }

    /**
     * mask the whole sensitive info
     *
     * @param sensitiveString the sensitive info
     * @return the masked string
     */
    public static String maskFull(String sensitiveString) {
        // Null and empty give ""; any other input gives "***", whatever its length.
        if (StringUtils.isEmpty(sensitiveString)) {
            return "";
        }
        return FULL_MASK;
    }

    /**
     * mask sensitive info
     *
     * <ul>
     * <li>if string length <= 3, all string is masked with ***
     * <li>if string length between 4 and 9, the first 3 characters are kept followed by ***
     * <li>if string length > 9, the first 3 and last 5 characters are kept with ** between them
     * <li>note: input longer than 128 gives an empty string; line breakers will be filtered and
     *       Unicode normalized
     * </ul>
     *
     * @param inputsensitiveString the sensitive info
     * @return the masked string
     */
    public static String maskSensitive(String inputsensitiveString) {
        if (StringUtils.isBlank(inputsensitiveString)) {
            return "";
        }

        // The limit is applied to the raw input before normalization. NFKC can change the length,
        // so the masked length may differ.
        if (inputsensitiveString.length() > MAX_INPUT_LENGTH) {
            return ""; // illegal input
        }
        String normalizedSensitve = Normalizer.normalize(inputsensitiveString, Normalizer.Form.NFKC);
        // Line breaks are removed after normalization, so a masked value cannot split a log line.
        // The length rules then count only the remaining characters.
        normalizedSensitve = LINE_BREAK_PATTERN.matcher(normalizedSensitve).replaceAll("");
        int len = normalizedSensitve.length();
        if (len <= SHORT_LENGTH) {
            return FULL_MASK;
        } else if (len <= MEDIUM_LENGTH) {
            // Example: "abcdefgh" (8 characters) gives "abc***".
            return normalizedSensitve.substring(0, SHORT_LENGTH) + FULL_MASK;
        } else {
            // Example: "abcdefghijkl" (12 characters) gives "abc**hijkl", keeping the first 3 and
            // last 5.
            return normalizedSensitve.substring(0, SHORT_LENGTH) + MIDDLE_MASK
                    + normalizedSensitve.substring(len - MEDIUM_SUFFIX_OFFSET);
        }
    }
}
