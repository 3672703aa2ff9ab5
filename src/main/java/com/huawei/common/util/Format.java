/*
 * Pairs each time pattern of the app with the matching pattern of the context awareness service,
 * so a converter can parse with one and format with the other.
 */
package com.huawei.common.util;

/**
 * Time formats that TimeUtil converts between the app's text and the context awareness (CA) service:
 * each names the app's pattern and the CA's pattern.
 */
public enum Format {
    /**
     * Date and time of day, for one-shot fences.
     */
    FORMAT_FULL("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss"),

    /**
     * Time of day only, for fences that repeat daily.
     */
    FORMAT_WITHOUT_DATE("HH:mm:ss", "HHmmss");

    /**
     * Both patterns are package-private and fixed when the constant is built.
     */
    final String appPattern;

    final String caPattern;

    Format(String appPattern, String caPattern) {
        this.appPattern = appPattern;
        this.caPattern = caPattern;
    }
}
