package com.huawei.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * SHA256 class.
 *
 */
public class SHA256Util {
    private static final String TAG = "SHA256Util";
    private static final char[] HEXDIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};
    private static final String HMAC_SHA256_SECRET = "HmacSHA256";

    private static void appendHexPair(byte bt, StringBuffer stringBuffer) {
        // The mask happens after promotion to int, so a negative byte still yields an index 0..15.
        char c0 = HEXDIGITS[(bt & 0xf0) >> 4];
        char c1 = HEXDIGITS[bt & 0xf];
        stringBuffer.append(c0);
        stringBuffer.append(c1);
    }

    /**
     * byte[] to String.
     *
     * @param byteBuffer byteBuffer
     * @return String
     */
    public static String bufferToHex(byte[] byteBuffer) {
        if (byteBuffer == null || byteBuffer.length == 0) {
            return "";
        }
        return bufferToHex(byteBuffer, 0, byteBuffer.length);
    }

    /**
     * translated the string to SHA256 string.
     *
     * @param plainText plainText
     * @return SHA256 string
     */
    public static String encodeSHA256(String plainText) {
        if (plainText == null) {
            return null;
        }
        // Uses the platform default charset, so the same text can give different digests where
        // that charset differs; the byte[] overload avoids this.
        return encodeSHA256(plainText.getBytes(Charset.defaultCharset()));
    }

    private static String bufferToHex(byte[] byteBuffer, int off, int len) {
        StringBuffer stringBuffer = new StringBuffer(len * 2);
        int end = off + len;
        for (int idx = off; idx < end; idx++) {
            appendHexPair(byteBuffer[idx], stringBuffer);
        }
        return stringBuffer.toString();
    }

    /**
     * translated the bytes to SHA256 string.
     *
     * @param bytePlainText bytes
     * @return SHA256 string
     */
    public static String encodeSHA256(byte[] bytePlainText) {
        MessageDigest msgDigest;
        if (bytePlainText == null) {
            return null;
        }
        String result = null;
        try {
            msgDigest = MessageDigest.getInstance("SHA-256");
            msgDigest.update(bytePlainText);
            byte[] byteBuffer = msgDigest.digest();
            // A SHA-256 digest is 32 bytes, so the result is 64 lowercase hex chars. It is null
            // only when the algorithm is unavailable.
            result = bufferToHex(byteBuffer);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException in encodeSHA256");
        }
        return result;
    }

    /**
     * translated the file to SHA256 string.
     *
     * @param file File
     * @return String SHA256 string
     */
    public static String getFileSHA256String(File file) {
        if (file == null || !file.exists()) {
            Logger.warn(TAG, "file is invalid.");
            return null;
        }

        String fileSHA256Str = null;
        try {
            // The whole file is read into memory before hashing, so memory use grows with file
            // size.
            byte[] bytePlainText = FileUtils.readFileToByteArray(file);
            fileSHA256Str = encodeSHA256(bytePlainText);
        } catch (IOException e) {
            Logger.error(TAG, "IOException in getFileSHA256String");
        }
        return fileSHA256Str;
    }

    /**
     * Computes the HMAC-SHA256 of the given text with the given key.
     *
     * @param key key
     * @param type text to authenticate
     * @return byte[] the HMAC, or an empty array on failure
     */
    public static byte[] hmacEncrypt(byte[] key, String type) {
        byte[] result = new byte[0];
        if (type == null || key == null) {
            return result;
        }
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256_SECRET);
            SecretKeySpec secretKey = new SecretKeySpec(key, HMAC_SHA256_SECRET);
            mac.init(secretKey);
            // Unlike encodeSHA256(String), the text is encoded as UTF-8. Any failure yields an
            // empty array rather than null, so callers must check the length.
            result = mac.doFinal(type.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "Use hmac encrypt get NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Logger.error(TAG, "Use hmac encrypt get InvalidKeyException.");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "Use hmac encrypt get UnsupportedEncodingException.");
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Use hmac encrypt get IllegalStateException.");
        }
        return result;
    }

    /**
     * get secure random bytes.
     *
     * @param length length
     * @return byte[]
     */
    public static byte[] getSecureRandom(int length) {
        if (length <= 0) {
            return new byte[0];
        }
        // A new SecureRandom is created per call.
        SecureRandom secureRandom = new SecureRandom();
        byte[] myNonce = new byte[length];
        secureRandom.nextBytes(myNonce);
        return myNonce;
    }

    /**
     * hash the content with the salt.
     *
     * @param content content
     * @param salt    salt
     * @return String the salt followed by the SHA256 of salt + content
     */
    public static String sha256EncryptWithSalt(String content, String salt) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(salt)) {
            Logger.warn(TAG, "content or salt is null");
            return "";
        }
        String rawContentSHA256 = encodeSHA256(salt + content);
        // The salt is returned in front of the hex digest so it can be split off again to
        // recompute the hash; there is no separator.
        return salt + rawContentSHA256;
    }
}
