package com.huawei.recommendsystem.utils;

import android.text.TextUtils;

import com.huawei.common.util.Logger;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encryption utils to encrypt data.
 *
 */
public class EncryptionUtils {
    private static final String tag = "EncryptionUtils";

    private static final String padding = "0";

    /*
     * The required length of the encrypted hash code
     * id
     */
    private static final int paddedHashLength = 16 * 2;

    /*
     * Take the second half of the 32-bit hash md5 code
     */
    private static final int hashOffset = 16;

    /*
     * Suffix after truncation to 16-bit hash md5
     */
    private static final int hashSuffixLength = 16;

    /*
     * Compute the exception case of the md5 hash
     */
    private static final String invalidHashId = "invalidHashId";

    private EncryptionUtils() {
    }

    /**
     * Generate hash id
     *
     * @param message Message
     * @return Hashcode
     */
    public static String generateHashId(String message) {
        // Null and empty input both map to the same fixed marker string instead of hashing, so
        // callers cannot tell them apart.
        if (TextUtils.isEmpty(message)) {
            Logger.warn(tag, "generateHashIdForModel message is NUL");
            return invalidHashId;
        }

        try {
            byte[] salt = message.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] hash = digest.digest(salt);
            BigInteger hashNumber = new BigInteger(1, hash);
            StringBuilder hashBuilder = new StringBuilder(hashNumber.toString(16));
            // BigInteger drops leading zero nibbles, so a digest starting with 0x0f prints 31
            // characters; padding restores the fixed 32-character width the substring relies on.
            while (hashBuilder.length() < paddedHashLength) {
                hashBuilder.insert(0, padding);
            }
            // MD5 gives 16 bytes, padded to 32 hex characters; this keeps characters 16 to 31, the
            // last 64 bits, as a 16-character id.
            return hashBuilder.substring(hashOffset, hashOffset + hashSuffixLength);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(tag, "generateHashIdForModel NoSuchAlgorithmException");
            return invalidHashId;
        }
    }
}
