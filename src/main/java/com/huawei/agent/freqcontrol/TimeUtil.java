/*
 * Converts between epoch milliseconds and text in the DateFormat patterns, and measures the gap
 * between two timestamps in a given TimeUnit. Parsing and formatting build a new SimpleDateFormat
 * with Locale.US on every call and use the default time zone. Bad input is signalled without
 * exceptions: getTimestamp and compareTime return INVALID_TIMESTAMP, and getTimeText returns an
 * empty string for non-positive times.
 */
package com.huawei.agent.freqcontrol;

import com.huawei.common.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * 推荐气泡弹出频率控制公共类
 *
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    /**
     * Returned by compareTime and getTimestamp for invalid input. Callers that test a result with
     * >= 1 therefore read it as too soon.
     */
    public static final long INVALID_TIMESTAMP = -1;

    private TimeUtil() {
    }

    /**
     * 计算两个时间戳相差的时间差
     *
     * @param oldTimestamp 旧的时间戳
     * @param newTimestamp 新的时间戳
     * @param timeUnit 目标时间单位
     * @return 两个时间戳相差的时间差
     */
    public static long compareTime(long oldTimestamp, long newTimestamp, @NonNull TimeUnit timeUnit) {
        Objects.requireNonNull(timeUnit, "timeUnit is marked non-null but is null");
        // Non-positive inputs are rejected here, including INVALID_TIMESTAMP passed straight on
        // from getTimestamp.
        if (oldTimestamp <= 0 || newTimestamp <= 0) {
            Logger.warn(TAG, "timestamp value incorrect.");
            return INVALID_TIMESTAMP;
        }
        if (newTimestamp < oldTimestamp) {
            Logger.warn(TAG, "time compared order incorrect.");
            return INVALID_TIMESTAMP;
        }
        long diff = newTimestamp - oldTimestamp;
        // Integer division truncates: with DAYS, a diff of 86,399,999 ms gives 0 and a diff of
        // 86,400,000 ms gives 1.
        return diff / timeUnit.toMillis(1);
    }

    /**
     * 获取目标时间格式的当前时间文本表述
     *
     * @param dateFormat 时间文本表述格式
     * @return 目标时间和格式的当前时间文本表述
     */
    public static String getTimeText(@NonNull DateFormat dateFormat) {
        Objects.requireNonNull(dateFormat, "dateFormat is marked non-null but is null");
        return getTimeText(dateFormat, System.currentTimeMillis());
    }

    /**
     * 从目标时间格式的文本中提取时间戳
     *
     * @param dateFormat 时间文本表述格式
     * @param timeText 目标时间文本表述
     * @return 目标时间文本的时间戳
     */
    public static long getTimestamp(@NonNull DateFormat dateFormat, @NonNull String timeText) {
        Objects.requireNonNull(dateFormat, "dateFormat is marked non-null but is null");
        Objects.requireNonNull(timeText, "dateText is marked non-null but is null");
        // SimpleDateFormat is not thread-safe. A fresh instance per call means concurrent callers
        // never share one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat.getFormat(), Locale.US);
        try {
            Date date = simpleDateFormat.parse(timeText);
            return date.getTime();
        } catch (ParseException e) {
            Logger.error(TAG, "dateText %s parse error with format %s", timeText, dateFormat);
            return INVALID_TIMESTAMP;
        }
    }

    /**
     * 获取目标时间格式的指定时间文本表述
     *
     * @param dateFormat 时间文本表述格式
     * @param timeStamp 目标时间戳
     * @return 目标时间和格式的指定时间文本表述
     */
    public static String getTimeText(@NonNull DateFormat dateFormat, long timeStamp) {
        Objects.requireNonNull(dateFormat, "dateFormat is marked non-null but is null");
        // Non-positive times, INVALID_TIMESTAMP among them, return an empty string instead of
        // being formatted as a 1970 date.
        if (timeStamp <= 0) {
            return "";
        }
        Date date = new Date(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat.getFormat(), Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * 时间字符串格式
     */
    public enum DateFormat {
        /**
         * 通用时间格式 yyyy-MM-dd HH:mm:ss
         */
        DATE_FORMAT_NORMAL("yyyy-MM-dd HH:mm:ss"),

        /**
         * 完全时间格式 yyyyMMddHHmmssSSS
         */
        DATE_FORMAT_FULL("yyyyMMddHHmmssSSS"),

        /**
         * 日期格式 yyyy-MM-dd
         */
        DATE_FORMAT_DATE("yyyy-MM-dd"),

        /**
         * 精确到分钟的时间格式 yyyy-MM-dd HH:mm
         */
        DATE_MINUTE_FORMAT("yyyy-MM-dd HH:mm"),

        /**
         * 未知标识
         */
        UNKNOWN_FORMAT("");

        private String format;

        DateFormat(String format) {
            this.format = format;
        }

        /**
         * 获取对应的时间格式标识
         *
         * @param format 目标的时间格式
         * @return 与识别的时间格式
         */
        public static DateFormat valueOfFormat(String format) {
            // Scans every constant and compares the pattern string exactly. With no match,
            // including a null argument, it falls back to UNKNOWN_FORMAT.
            for (DateFormat dateFormat : DateFormat.values()) {
                if (dateFormat.format.equals(format)) {
                    return dateFormat;
                }
            }
            return UNKNOWN_FORMAT;
        }

        public String getFormat() {
            return format;
        }
    }
}
