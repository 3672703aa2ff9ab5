package com.huawei.decision.util;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期时间段识别工具单元
 *
 */
@DecisionflowImportable
public final class DateTool {
    /**
     * 1000
     */
    private static final float TIME_1000 = 1000.0f;

    /**
     * 3600
     */
    private static final float TIME_3600 = 3600.0f;

    /**
     * 日志TAG
     */
    private static final String TAG = "DateTool";

    /**
     * 年的天数
     */
    private static final int DAYS_YEAR = 365;

    /**
     * 静态类无构造方法
     */
    private DateTool() {
    }

    /**
     * @param smdate 传入的日期
     * @param bdate 比较日期
     * @return days_count 返回两个传入日期间的天数
     */
    public static int daysBetween(Date smdate, Date bdate) {
        if (smdate == null || bdate == null) {
            Logger.warn(TAG, "daysBetween input params invalid");
            // Integer.MAX_VALUE acts as an "unknown" distance, so a caller testing for a small gap
            // treats null input as far apart.
            return Integer.MAX_VALUE;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);

        Calendar bcal = Calendar.getInstance();
        bcal.setTime(bdate);

        int yearDis = bcal.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        int leapDays = 0;
        GregorianCalendar gcal = new GregorianCalendar();
        int fromYear = Math.min(cal.get(Calendar.YEAR), bcal.get(Calendar.YEAR));
        int toYear = Math.max(cal.get(Calendar.YEAR), bcal.get(Calendar.YEAR));
        for (int year = fromYear; year < toYear; year++) {
            if (gcal.isLeapYear(year)) {
                leapDays++;
            }
        }
        if (yearDis < 0) {
            leapDays = -leapDays;
        }

        // Every year counts as 365 days plus one day for each leap year crossed; for example,
        // from 2023-12-31 to 2024-12-31 this gives 366 - 365 + 365 = 366, and from
        // 2024-01-01 to 2025-01-01 it gives 1 - 1 + 365 + 1 = 366. The result is negative when bdate
        // is earlier.
        return bcal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + yearDis * DAYS_YEAR + leapDays;
    }

    /**
     * 拼装String日期
     *
     * @param date 长整型日期
     * @param format 日期格式
     * @return 拼装后日期
     */
    @DecisionflowImportable
    public static String getDataFromLong(long date, String format) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps digits and names fixed whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        return formatter.format(date);
    }

    /**
     * 获取相对今天时间
     *
     * @param relative 偏移日期
     * @param format 日期格式
     * @return date 时间
     */
    public static String getDateString(int relative, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        Calendar tt = Calendar.getInstance();
        // A negative offset goes back in time; rolling past the year boundary is handled by
        // Calendar.
        tt.add(Calendar.DAY_OF_YEAR, relative);
        return formatter.format(tt.getTime());
    }

    /**
     * 指定onDate 指定hours 返回Date
     *
     * @param onDate 指定日期
     * @param dayOffset 天数偏移
     * @param hours 小时点
     * @return Date 指定时间
     */
    public static Date getSpecDate(Date onDate, int dayOffset, int hours) {
        if (onDate == null) {
            // A null date is returned as null, so callers must check the result.
            return onDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(onDate);
        calendar.add(Calendar.DATE, dayOffset);
        // Milliseconds are left as they were in onDate; only the hour, minute and second are
        // reset.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }


    /**
     * 获得明日时间
     *
     * @return 明日时间
     */
    public static String getTomorrowDate() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        date = calendar.getTime();
        // This uses the default locale, unlike the other formatters, so the digits may vary by
        // device.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(date);
    }

    /**
     * Calculate time difference, unit: hour
     *
     * @param date1 Date 1
     * @param date2 Date 2
     * @return the time difference
     */
    public static float hoursBetween(Date date1, Date date2) {
        // Dividing by a float gives fractional hours; for example, a 5,400,000 ms gap gives 5400
        // s, then 1.5 h. The result is negative if date2 is earlier.
        float difference = (date2.getTime() - date1.getTime()) / TIME_1000;
        return difference / TIME_3600;
    }
}
