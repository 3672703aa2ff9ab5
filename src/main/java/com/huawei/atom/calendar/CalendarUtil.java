/*
 * Static date helpers that use java.util.Calendar with the default time zone and locale.
 */
package com.huawei.atom.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日历工具类
 */
public class CalendarUtil {
    private CalendarUtil() {
    }

    /**
     * 判断时间是否是今天
     *
     * @param timeMillis 时间戳
     * @return 是今天返回true
     */
    public static boolean isToday(long timeMillis) {
        // Compares year and day of year, so a time exactly at local midnight today counts as today
        // while one millisecond earlier does not.
        Calendar today = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        return today.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否闰年
     *
     * @param year 年份
     * @return 闰年返回true
     */
    public static boolean isLeapYear(int year) {
        // GregorianCalendar applies the Julian rule to years before the 1582 cutover, so 1500
        // counts as a leap year here.
        return new GregorianCalendar().isLeapYear(year);
    }
}
