/*
 * Schedules and runs a daily purge of CA fence and DF reporting data older than 90 days. init or
 * registerCleanTask builds a broadcast Intent for DailyAlarmReceiver. Unless a matching
 * PendingIntent already exists, it sets a repeating RTC alarm that starts at 03:00 today and
 * repeats every 24 hours. When the alarm fires, DailyAlarmReceiver calls cleanExpiredHAData, which
 * works out the cutoff from the start of the current day. The Intent's action and request code
 * must be the same for the existence check and the registration, or the check will not find the
 * alarm.
 */
package com.huawei.recsys.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoManager;
import com.huawei.atom.decisionflow.datareporter.DfReportingInfoManager;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recsys.HwRecSysApp;

import java.util.Calendar;

/**
 * use a repeated alarm to clean expired HA data daily
 *
 */
public class CleanExpiredHADataTask {
    private static final String TAG = "CleanExpiredHADataTask";

    // 3am each day
    private static final int TASK_TRIGGER_HOUR = 3;

    private static final int TASK_TRIGGER_MINUTE = 0;

    private static final int TASK_TRIGGER_SECOND = 0;

    private static final long SECOND_IN_MILLIS = 1000;

    /**
     * The factors are multiplied as int; 86,400,000 fits, and the value is widened to long on
     * assignment.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * 90 days in millis
     */
    private static final long NINETY_DAY_MIL = 90 * ONE_DAY_MILLIS;

    /**
     * request code used for daily clean task
     */
    private static final int REQUEST_CODE_DAILY_CLEAN = 0;

    /**
     * delete expired ca & df data
     */
    public static void cleanExpiredHAData() {
        // delete expired user state data(90 days ago)
        long minTimestamp = TimeUtil.getCurrentDayStartTimestamp() - NINETY_DAY_MIL;
        // Removes CA fence records whose timestamp is below the cutoff, which is the start of
        // today minus 7,776,000,000 ms.
        CaFenceReportingInfoManager.deleteInfoLessThan(minTimestamp);
        // DF data is not deleted directly here; the same cutoff, computed again, is passed to the
        // component's setReportTime.
        ComponentAware.getComponent(DfReportingInfoManager.class)
                .setReportTime(TimeUtil.getCurrentDayStartTimestamp() - NINETY_DAY_MIL);
    }

    private static long getTriggerTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                TASK_TRIGGER_HOUR, TASK_TRIGGER_MINUTE, TASK_TRIGGER_SECOND);
        // Calendar.set leaves the millisecond field from the current time, so 03:00:00.678 becomes
        // 03:00:00.000 after the divide and multiply.
        return (long) (calendar.getTimeInMillis() / SECOND_IN_MILLIS) * SECOND_IN_MILLIS;
    }

    /**
     * first time entry
     */
    public static void init() {
        Logger.info(TAG, "init: register the alarm for clean task");
        registerCleanTask();
    }

    private static boolean isRegistered(Context context, Intent intent) {
        // FLAG_NO_CREATE returns null instead of creating when no PendingIntent with this request
        // code and an equal Intent exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_DAILY_CLEAN, intent,
                PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    /**
     * register a repeated task, not wake up CPU
     */
    public static void registerCleanTask() {
        Context context = HwRecSysApp.getInstance().getApplicationContext();

        Intent intent = new Intent(context, DailyAlarmReceiver.class);
        intent.setClass(context, DailyAlarmReceiver.class);
        // Lets the broadcast reach the app even while its package is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(DailyAlarmReceiver.ACTION_DAILY_CLEAN_HA_DATA);
        if (isRegistered(context, intent)) {
            Logger.info(TAG, "clean task alarm already registered!");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            Logger.error(TAG, "failed to get Alarm Manager.");
            return;
        }

        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before creating this one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_DAILY_CLEAN, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        long triggerTime = getTriggerTime();
        // RTC does not wake the device; a trigger time earlier than now, such as 03:00 when
        // registering at noon, fires as soon as it can.
        alarmManager.setRepeating(AlarmManager.RTC, triggerTime, ONE_DAY_MILLIS, pendingIntent);

        Logger.debug(TAG, "register alarm for clean task finish, triggered at " + triggerTime);
    }
}
