/*
 * Builds a string of the requested length by drawing each character uniformly from 62 letters and
 * digits with SecureRandom.
 */
package com.huawei.hiai.pdk.utils;

import java.security.SecureRandom;

/**
 * Random功能接口
 */
public class RandomUtil {
    /**
     * 备选字符
     */
    private static final String CANDIDATE_CHARACTER = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 字符集大小
     */
    private static final int CHARACTER_SIZE = CANDIDATE_CHARACTER.length();

    private RandomUtil() {
    }

    /**
     * Get a random string of specific length
     *
     * @param length 长度
     *
    * @return 返回固定长度随机数字的字符串
     */
    public static String getRandomString(int length){
        SecureRandom rand = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        // A zero or negative length skips the loop and returns an empty string.
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0 to 61, always a valid index into the candidate string.
            int index = rand.nextInt(CHARACTER_SIZE);
            sb.append(CANDIDATE_CHARACTER.charAt(index));
        }
        return sb.toString();
    }
}
