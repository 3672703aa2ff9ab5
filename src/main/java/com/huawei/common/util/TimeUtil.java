/*
 * Formats, parses and compares dates and times in the device's default time zone. Text patterns go
 * through the private format and parse helpers, which build a new SimpleDateFormat with
 * Locale.ENGLISH on every call, while times of day use LocalTime and RFC 3339 text uses
 * OffsetDateTime. Failed reads never throw to the caller: they return -1, false, or the input text
 * unchanged, and most log a warning. The CA conversions pair each Format's appPattern with its
 * caPattern.
 */
package com.huawei.common.util;

import android.text.TextUtils;

import com.huawei.decision.integration.operator.timer.TimeService;
import com.huawei.decision.util.DateTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers of the app, in the device's time zone.
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String DAY_KEY_PATTERN = "yyyyMMdd";

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String TIME_PATTERN = "HH:mm:ss";

    private static final String HOUR_MINUTE_PATTERN = "HH:mm";

    private static final String SECONDS_SUFFIX = ":ss";

    private static final long INVALID_TIME = -1L;

    private TimeUtil() {
    }

    /**
     * Units of getDateXTimeLater.
     */
    public enum DateUnit {
        MINUTE(Calendar.MINUTE);

        /**
         * The Calendar field constant that getDateXTimeLater passes to Calendar.add, so a new unit
         * needs only its field here.
         */
        private final int calendarField;

        DateUnit(int calendarField) {
            this.calendarField = calendarField;
        }
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call, because SimpleDateFormat keeps parse state in the
        // instance and must not be shared between threads; Locale.ENGLISH keeps digits and names
        // the same on every device.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static Date parse(String pattern, String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Non-lenient parsing rejects out-of-range fields, such as month 13 or minute 61, instead
        // of rolling them over into the next unit.
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    /**
     * @return today as yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return format(DATE_PATTERN, new Date());
    }

    /**
     * @return now as yyyy-MM-dd HH:mm:ss.SSS, the client time that the DIS report cache reads
     */
    public static String getCurrentTimeWithDate() {
        return format(DATE_TIME_PATTERN + ".SSS", new Date());
    }

    /**
     * @return the time of day as HH:mm:ss
     */
    public static String getCurrentTimeWithoutDate() {
        return format(TIME_PATTERN, new Date());
    }

    /**
     * @return the time of day as HH:mm
     */
    public static String getCurrentHourMinute() {
        return format(HOUR_MINUTE_PATTERN, new Date());
    }

    /**
     * @return the day of the week, Sunday = 1 to Saturday = 7
     */
    public static int getDayOfWeek() {
        return TimeService.getDayOfWeek();
    }

    public static long getCurrentDayStartTimestamp() {
        // Calendar.getInstance starts from now in the default zone; clearing hour, minute, second
        // and millisecond leaves today's local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The day that lies days after today (before it if negative), as yyyyMMdd, whose text order is
     * the date order.
     *
     * @param days number of days
     * @return the day as yyyyMMdd
     */
    public static String getDateDaysAfter(int days) {
        return DateTool.getDateString(days, DAY_KEY_PATTERN);
    }

    /**
     * Turns a day of getDateDaysAfter (yyyyMMdd) into yyyy-MM-dd.
     *
     * @param date day as yyyyMMdd
     * @return the day as yyyy-MM-dd, or the text as it was if it is no such day
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            // Reads the text as yyyyMMdd and prints the same day as yyyy-MM-dd; the warning leaves
            // the text itself out of the log.
            return format(DATE_PATTERN, parse(DAY_KEY_PATTERN, date));
        } catch (ParseException e) {
            Logger.warn(TAG, "formatDate: not a day key");
            return date;
        }
    }

    public static Date getDateXTimeLater(DateUnit unit, int amount) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into larger fields, so adding 90 minutes at 23:00 gives 00:30 of
        // the next day; a negative amount moves back.
        calendar.add(unit.calendarField, amount);
        return calendar.getTime();
    }

    /**
     * @param time epoch milliseconds
     * @return the time as yyyy-MM-dd HH:mm:ss
     */
    public static String parseTimeLong2String(long time) {
        return format(DATE_TIME_PATTERN, new Date(time));
    }

    public static Date parseTimeLongToDate(long time) {
        return new Date(time);
    }

    /**
     * Days from one day to another; both given as yyyy-MM-dd (a time after the day is ignored).
     *
     * @param startDate first day
     * @param endDate second day
     * @return number of days, negative if endDate is earlier, Integer.MAX_VALUE if a day can't be read
     */
    public static int daysBetween(String startDate, String endDate) {
        return DateTool.daysBetween(parseDay(startDate), parseDay(endDate));
    }

    private static Date parseDay(String text) {
        // Text shorter than the 10 characters of DATE_PATTERN gives null; longer text is cut to
        // those 10 before strict parsing, and a null is passed on to DateTool.daysBetween.
        if (TextUtils.isEmpty(text) || text.length() < DATE_PATTERN.length()) {
            return null;
        }
        try {
            return parse(DATE_PATTERN, text.substring(0, DATE_PATTERN.length()));
        } catch (ParseException e) {
            Logger.warn(TAG, "not a day: %s", text);
            return null;
        }
    }

    /**
     * Today's epoch milliseconds at a time of day.
     *
     * @param hourMinute time of day as HH:mm
     * @return epoch milliseconds, or -1 if the text is no time of day
     */
    public static long hourMinute2long(String hourMinute) {
        LocalTime time = parseTimeOfDay(hourMinute);
        if (time == null) {
            return INVALID_TIME;
        }
        // Calendar.getInstance supplies today's date and the parsed hour, minute and second
        // replace the clock fields, so "07:30" gives today at 07:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, time.getSecond());
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static LocalTime parseTimeOfDay(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // LocalTime.parse takes ISO times such as HH:mm or HH:mm:ss; trim lets surrounding
            // spaces through, while 24:00 or 7:30 without a leading zero is rejected.
            return LocalTime.parse(text.trim());
        } catch (DateTimeParseException e) {
            Logger.warn(TAG, "not a time of day: %s", text);
            return null;
        }
    }

    /**
     * Whether a time of day lies in [start, end); a period whose start is after its end runs over
     * midnight. Times are HH:mm:ss or HH:mm.
     *
     * @param time time of day
     * @param start start of the period, included
     * @param end end of the period, excluded
     * @return true if the time is in the period, false also if a time can't be read
     */
    public static boolean isInTimePeriod(String time, String start, String end) {
        return isInPeriod(time, start, end, false);
    }

    /**
     * Whether a time of day lies in [start, end], both ends included; a period whose start is after
     * its end runs over midnight.
     *
     * @param time time of day
     * @param start start of the period
     * @param end end of the period
     * @return true if the time is in the period, false also if a time can't be read
     */
    public static boolean isBetween(String time, String start, String end) {
        return isInPeriod(time, start, end, true);
    }

    private static boolean isInPeriod(String time, String start, String end, boolean isEndIncluded) {
        LocalTime now = parseTimeOfDay(time);
        LocalTime from = parseTimeOfDay(start);
        LocalTime to = parseTimeOfDay(end);
        if (now == null || from == null || to == null) {
            return false;
        }
        // Only this test differs between isInTimePeriod and isBetween: with end 18:00 and time
        // 18:00 it is false for the first and true for the second.
        boolean isBeforeEnd = isEndIncluded ? !now.isAfter(to) : now.isBefore(to);
        // A start after the end means the period crosses midnight, so a time counts when it is at
        // or after the start or before the end: with 22:00 to 06:00, 23:30 and 05:00 are in and
        // 12:00 is out.
        if (from.isAfter(to)) {
            return !now.isBefore(from) || isBeforeEnd;
        }
        // An ordinary period needs both tests; when start equals end this branch is taken, which
        // admits no time for isInTimePeriod and only that exact time for isBetween.
        return !now.isBefore(from) && isBeforeEnd;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar first = toCalendar(time1);
        Calendar second = toCalendar(time2);
        // Compares year and day of year in the device's zone, so two instants 1 ms apart across
        // local midnight are different days.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(long time1, long time2) {
        Calendar first = toCalendar(time1);
        Calendar second = toCalendar(time2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
    }

    /**
     * Whether both times lie in one calendar week (the week starts as the device's locale says).
     */
    public static boolean isSameWeek(long time1, long time2) {
        return weekStart(time1) == weekStart(time2);
    }

    private static long weekStart(long time) {
        Calendar calendar = toCalendar(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Steps back one day at a time, at most six times, until the weekday is the locale's first
        // day: with Sunday first, a Wednesday goes back three days to Sunday 00:00.
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Uses the default zone and locale, which also set the first day of the week that weekStart
     * walks back to.
     */
    private static Calendar toCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Reads an RFC 3339 time such as 2024-05-01T08:30:00+08:00.
     *
     * @param time RFC 3339 text
     * @return epoch milliseconds, or -1 if the text can't be read
     */
    public static long rfc3339ToTimestamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return INVALID_TIME;
        }
        try {
            // OffsetDateTime.parse needs an offset such as +08:00 or Z; text with no offset fails
            // and gives -1.
            return OffsetDateTime.parse(time.trim()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            Logger.warn(TAG, "not an RFC 3339 time: %s", time);
            return INVALID_TIME;
        }
    }

    /**
     * Turns the app's time text (yyyy-MM-dd HH:mm:ss, or HH:mm:ss for FORMAT_WITHOUT_DATE; the
     * seconds may be left out) into the CA's format.
     *
     * @param time app time text
     * @param format which format
     * @return the time in the CA's format, or the text as it was if it can't be read
     */
    public static String convert2CaDateFormat(String time, Format format) {
        // Null or empty text is returned as it came, so null stays null, unlike the Date overload,
        // which returns "".
        if (TextUtils.isEmpty(time) || format == null) {
            return time;
        }
        Date date = parseAppTime(time.trim(), format);
        if (date == null) {
            Logger.warn(TAG, "convert2CaDateFormat: can't read %s", time);
            return time;
        }
        return convert2CaDateFormat(date, format);
    }

    public static String convert2CaDateFormat(Date date, Format format) {
        if (date == null || format == null) {
            return "";
        }
        return format(format.caPattern, date);
    }

    private static Date parseAppTime(String time, Format format) {
        try {
            return parse(format.appPattern, time);
        } catch (ParseException e) {
            // The second try drops the last three characters of appPattern, the length of
            // SECONDS_SUFFIX, so HH:mm:ss becomes HH:mm and text without seconds can be read.
            String withoutSeconds = format.appPattern.substring(0,
                    format.appPattern.length() - SECONDS_SUFFIX.length());
            try {
                return parse(withoutSeconds, time);
            } catch (ParseException ex) {
                return null;
            }
        }
    }

    /**
     * Turns a time of day in the CA's format (HHmmss) back into the app's (HH:mm:ss); app text
     * is returned as it is.
     *
     * @param caTime time of day
     * @return the time of day as HH:mm:ss, or the text as it was
     */
    public static String generateFromCADateFormat(String caTime) {
        if (TextUtils.isEmpty(caTime)) {
            return caTime;
        }
        try {
            Format format = Format.FORMAT_WITHOUT_DATE;
            // Parses with the CA pattern and prints with the app pattern, the reverse of
            // convert2CaDateFormat.
            return format(format.appPattern, parse(format.caPattern, caTime.trim()));
        } catch (ParseException e) {
            return caTime;
        }
    }
}
