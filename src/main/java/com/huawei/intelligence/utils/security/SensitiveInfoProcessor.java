package com.huawei.intelligence.utils.security;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.LogUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sensitive info processor. Provides helper method to process sensitive information
 */
public abstract class SensitiveInfoProcessor {
    private static final int BYTE_MASK = 0xFF;
    private static final String LOG_TAG = "SensitiveInfoProcessor";

    /**
     * Format message joined by a comma with the detail message, and the throwable appended.
     * @param strmessage message
     * @param message detail message
     * @param throwable exception to be appended
     * @return the formated string
     */
    public static String formatMessageWithDetail(String strmessage, String message, Throwable throwable) {
        // Example: "load failed" and "timeout" give "load failed,timeout" before the throwable is
        // appended. A null message appends the text "null"; a null strmessage throws from the
        // StringBuilder constructor.
        StringBuilder msg = new StringBuilder(strmessage).append(",").append(message);
        return LogUtils.formatThrowable(msg.toString(), throwable);
    }

    /**
     * Format message with the throwable appended; a null message is treated as empty.
     * @param strMessage a string
     * @param throwable exception to be appended
     * @return the formated string
     */
    public static String formatMessage(String strMessage, Throwable throwable) {
        // A null message is replaced by the empty string, so the throwable alone is formatted.
        if (strMessage == null) {
            strMessage = "";
        }
        return LogUtils.formatThrowable(strMessage, throwable);
    }

    /**
     * Hash the uid for logging.
     * Use SHA-256 algorithm to hash the raw uid into 64 hex characters.
     * @param uid non-empty string
     * @return the hashed uid, or null if SHA-256 is unavailable
     */
    public static String hashUid(String uid) {
        Assert.assertTrue(!StringUtils.isEmpty(uid), "uid should not be empty");
        String ret = null;
        try {
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
            // UTF-8 is fixed, so the same uid hashes the same on every platform.
            sha256Digest.update(uid.getBytes(StandardCharsets.UTF_8));
            byte[] hash = sha256Digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // The mask stops a negative byte from sign-extending: byte -1 gives "ff", not
                // "ffffffff".
                String hex = Integer.toHexString(b & BYTE_MASK);
                // Single-digit values are zero-padded, e.g. 0x0a gives "0a", so the 32-byte digest
                // is always 64 characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            ret = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.verbose(LOG_TAG, "SHA-256 algorithm NOT found");
        }
        return ret;
    }
}
