/*
 * Static helpers for dates and times of day: an inclusive range check, formatting a date shifted
 * by a number of days, reading the current minute of the day, and formatting minutes as HHmm.
 */
package com.huawei.servicesrecommend.utils;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关的工具类
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 检查输入时间是否在开始时间结束时间之间
     *
     * @param startTime        开始时间
     * @param endTime          结束时间
     * @param currentTime      当前输入时间
     * @return                 检查结果
     */
    public static boolean isTimeInRange(Date currentTime, Date startTime, Date endTime) {
        // Both endpoints count as inside the range. When startTime is after endTime, only an exact
        // endpoint match returns true.
        if (currentTime.getTime() == startTime.getTime() || currentTime.getTime() == endTime.getTime()) {
            return true;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(currentTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);

        Calendar last = Calendar.getInstance();
        last.setTime(endTime);

        // Comparison is on full instants in milliseconds, not on time of day alone.
        return date.after(begin) && date.before(last);
    }

    /**
     * 将当前日期加 N 天
     *
     * @param inputFormat 日期格式
     * @param days        N 的值
     * @return 新的字符型日期
     */
    public static String formatDateAfterDays(String inputFormat, int days) {
        Calendar cal = Calendar.getInstance();
        // Uses the default locale and time zone. A negative days value moves the date backwards.
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        cal.add(Calendar.DATE, days);

        Date afterDate = cal.getTime();
        return sdf.format(afterDate);
    }

    /**
     * 获取当前的分钟数
     *
     * @return 时间
     */
    public static int getCurrentMinutesOfDay() {
        // Uses the system default time zone; seconds are dropped, giving a value from 0 to 1439.
        LocalTime time = LocalTime.now();
        return time.getHour() * 60 + time.getMinute();
    }

    /**
     * 将一天中的分钟数格式化为 HHmm
     */
    public static String formatMinutesAsTime(int minutes) {
        // Example: 570 gives "0930", and 1440 gives "2400", the end-of-day form that UpLabelObject
        // parses back to 1440.
        return String.format("%02d%02d", minutes / 60, minutes % 60);
    }
}
