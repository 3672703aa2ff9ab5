package com.huawei.decision.integration.operator.timer;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Calendar;

/**
 * Time Service Util class, to get fields of the current time.
 */
@DecisionflowImportable
public class TimeService {
    private TimeService() {
    }

    /**
     * To get the day of the week by the current time
     * @return day of the week
     */
    @DecisionflowImportable
    public static int getDayOfWeek() {
        // Calendar numbering runs from Sunday = 1 to Saturday = 7, in the default time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * To get the hour of the day
     * @return hour of the day
     */
    @DecisionflowImportable
    public static int getHourOfDay() {
        // Uses a 24-hour clock from 0 to 23 in the default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取当月的日期
     *
     * @return 日期
     */
    public static int getDayOfMonth() {
        // Days are numbered from 1.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取月份（从0开始）
     *
     * @return 月份
     */
    public static int getMonth() {
        // January is 0, so add one for human month numbers.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 获取当前的时间戳
     *
     * @return 当前的时间戳
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

}
