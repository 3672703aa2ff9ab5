package com.huawei.common.awareness;

import com.huawei.common.util.Format;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * this class is used for register time revelent fence
 *
 */
@DecisionflowImportable
public class Time {

    /**
     * 60000 ms; multiplied by MINUTES_PER_HOUR gives 3600000 ms per hour.
     */
    private static final long MILLISECONDS_PER_MINUTE = 1000L * 60;

    private static final long MINUTES_PER_HOUR = 60;

    private static final Map<String, String> COUNT_DOWN_TIMES = new ConcurrentHashMap<>();

    private static String countDownKey(String businessCategory, int later) {
        return businessCategory + "#" + later;
    }

    /* First restart hours fence */
    /**
     * register a fence at the stored boot time shifted by the missing hours
     * when this fence arrived, a event will shot to countDown fence handle.
     *
     * @param hoursAfterBooting the hours after booting at which the event shot up
     * @return true if register success|false if register failed
     */
    @DecisionflowImportable
    public static boolean genFirstBootingHoursEvent(int hoursAfterBooting) {
        // read last time hour
        BaseFact baseFact = DataStore.queryOrCreate("LmtCommonData", null);
        // With no stored boot time, the current time is the base, so the fence is placed relative
        // to now.
        long lastTime = baseFact.getLong("lastTimeAfterBoot", System.currentTimeMillis());
        // Hours already counted since boot; the fence is shifted only by the hours still missing.
        int realHours = baseFact.getInt("hoursAfterBooting", 0);

        // Can be negative when the stored count is past the requested hour, which puts nextTime
        // before lastTime. Example: request 5, stored 2, so delta 3 and nextTime = lastTime +
        // 10800000 ms.
        long deltaHours = hoursAfterBooting - realHours;
        // Computed in long, so large hour deltas do not overflow int arithmetic.
        long nextTime = lastTime + deltaHours * (MILLISECONDS_PER_MINUTE * MINUTES_PER_HOUR);
        String dataString = TimeUtil.parseTimeLong2String(nextTime);
        String ret = TimeUtil.convert2CaDateFormat(dataString, Format.FORMAT_FULL);
        Event event = new Event("TimeChangesXHoursAfterBootingEvent");
        event.set("hoursAfterFirstBooting", hoursAfterBooting);
        // Type 1 is used for one-shot full date-time fences, type 2 for daily fences given as time
        // of day only.
        return CaServiceImpl.getInstance().registerTimeFence(1, ret, event);
    }
    /* @FirstRestart hours fence */

    /* RealTimeTask fence */
    /**
     * register future time fence
     *
     * when this fence arrived, a event will shot to countDown fence handle.
     *
     * @param businessCategory the revert event set param
     * @param later the event will shot up will be present time add @later minutes
     * @return true if register success|false if register failed
     */
    @DecisionflowImportable
    public static boolean registerCountDownFence(String businessCategory, int later) {

        // Anchored to the current clock, so the target moves each time the method is called.
        Date futureDate = TimeUtil.getDateXTimeLater(TimeUtil.DateUnit.MINUTE, later);
        String futureStrTime = TimeUtil.convert2CaDateFormat(futureDate, Format.FORMAT_FULL);

        Event event = new Event("TimeOutEvent");
        event.set("minutes", later);
        event.set("businessCategory", businessCategory);

        boolean registered = CaServiceImpl.getInstance().registerTimeFence(1, futureStrTime, event);
        if (registered && futureStrTime != null) {
            COUNT_DOWN_TIMES.put(countDownKey(businessCategory, later), futureStrTime);
        }
        return registered;
    }

    /**
     * unRegister future time fence
     *
     * @param businessCategory the revert event set param
     * @param later the event will shot up will be present time add @later minutes
     * @return true if unregister success|false if unregister failed
     */
    public static boolean unRegisterCountDownFence(String businessCategory, int later) {

        // The target time is taken from registration when known; otherwise it is recomputed from
        // the current clock and matches the registered fence only when called within the same
        // formatted time unit.
        String futureStrTime = COUNT_DOWN_TIMES.get(countDownKey(businessCategory, later));
        if (futureStrTime == null) {
            Date futureDate = TimeUtil.getDateXTimeLater(TimeUtil.DateUnit.MINUTE, later);
            futureStrTime = TimeUtil.convert2CaDateFormat(futureDate, Format.FORMAT_FULL);
        }

        Event event = new Event("TimeOutEvent");
        event.set("minutes", later);
        event.set("businessCategory", businessCategory);

        boolean unregistered = CaServiceImpl.getInstance().unRegisterTimeFence(1, futureStrTime, event);
        if (unregistered) {
            COUNT_DOWN_TIMES.remove(countDownKey(businessCategory, later));
        }
        return unregistered;
    }
    /* @RealTimeTask fence */

    /* Scheduled task fence */
    /**
     * register a periodic time fence.
     *
     * @param businessCategory the revert event set param
     * @param alarmTime the event will shot up in alarmTime
     * @return true if register success|false if register failed
     */
    @DecisionflowImportable
    public static boolean registerPeriodicTimeEvent(String businessCategory, String alarmTime) {
        // Only the time of day is converted, so the fence repeats and uses type 2.
        String timeStringCA = TimeUtil.convert2CaDateFormat(alarmTime, Format.FORMAT_WITHOUT_DATE);
        Event event = new Event("TimeArrivalPeriodicEvent");
        // The event stores the caller's original string, while the service receives the converted
        // one.
        event.set("alarmTime", alarmTime);
        event.set("businessCategory", businessCategory);
        return CaServiceImpl.getInstance().registerTimeFence(2, timeStringCA, event);
    }

    /**
     * unregister a periodic time fence.
     *
     * @param businessCategory the revert event set param
     * @param alarmTime the event will shot up in alarmTime
     * @return true if unregister success|false if unregister failed
     */
    @DecisionflowImportable
    public static boolean unRegisterPeriodicTimeEvent(String businessCategory, String alarmTime) {
        // Must convert and tag the event exactly as at registration so the same fence is
        // addressed.
        String timeStringCA = TimeUtil.convert2CaDateFormat(alarmTime, Format.FORMAT_WITHOUT_DATE);
        Event event = new Event("TimeArrivalPeriodicEvent");
        event.set("alarmTime", alarmTime);
        event.set("businessCategory", businessCategory);
        return CaServiceImpl.getInstance().unRegisterTimeFence(2, timeStringCA, event);
    }
    /* @Scheduled task fence */

    /**
     * register a one-time fence.
     * the event will shot up once in the startTime
     *
     * @param businessCategory the revert event set param
     * @param startTime the event will shot up in startTime
     * @return true if register success|false if register failed
     */
    @DecisionflowImportable
    public static boolean registerOnceTimeFence(String businessCategory, String startTime) {
        // Full date-time format with type 1 makes this fire once.
        String timeStringCA = TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_FULL);
        Event event = new Event("TimeArrivalOnceEvent");
        event.set("alarmTime", startTime);
        event.set("businessCategory", businessCategory);
        return CaServiceImpl.getInstance().registerTimeFence(1, timeStringCA, event);
    }

    /**
     * unregister a one-time fence.
     *
     * @param businessCategory the revert event set param
     * @param startTime the event will shot up in startTime
     * @return true if unregister success|false if unregister failed
     */
    @DecisionflowImportable
    public static boolean unRegisterOnceTimeFence(String businessCategory, String startTime) {
        String timeStringCA = TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_FULL);
        Event event = new Event("TimeArrivalOnceEvent");
        event.set("alarmTime", startTime);
        event.set("businessCategory", businessCategory);
        return CaServiceImpl.getInstance().unRegisterTimeFence(1, timeStringCA, event);
    }

    public static boolean registerNewDayFence() {
        // new day at 00:00
        Event event = new Event("NewDayEvent");
        // "0H0" is the time-of-day string passed for the daily type-2 fence; unregister must pass
        // the same string.
        return CaServiceImpl.getInstance().registerTimeFence(2, "0H0", event);
    }

    public static boolean unRegisterNewDayFence() {
        // new day at 00:00
        Event event = new Event("NewDayEvent");
        return CaServiceImpl.getInstance().unRegisterTimeFence(2, "0H0", event);
    }

}
