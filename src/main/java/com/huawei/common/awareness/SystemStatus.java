package com.huawei.common.awareness;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;

import java.util.ArrayList;

/**
 * Static helpers that build an Event and pass it to CaServiceImpl to register or unregister
 * device-state fences; every method returns the service's boolean result unchanged.
 */
public class SystemStatus {
    private static final String BUSINESS_CATEGORY_KEY = "businessCategory";

    /**
     * register screen state single unlock fence
     *
     * @param startTime the event will happen period start time param
     * @param endTime the event will happen period end time param
     * @param businessCategory the revert event set param
     * @return true if register success|false if register failed
     */
    public static boolean registerScreenSingleUnlockFence(String startTime,
                                                          String endTime,
                                                          String businessCategory) {
        Event event = new Event("ScreenSingleUnlockEvent");
        event.set(BUSINESS_CATEGORY_KEY, businessCategory);
        event.set("startTime", startTime);
        event.set("endTime", endTime);
        return CaServiceImpl.getInstance().registerScreenUnlockFence(event, startTime, endTime, businessCategory);
    }

    /**
     * unregister screen state single unlock fence
     *
     * @param startTime the event will happen period start time param
     * @param endTime the event will happen period end time param
     * @param businessCategory the revert event set param
     * @return true if unregister success|false if unregister failed
     */
    public static boolean unRegisterScreenSingleUnlockFence(String startTime,
                                                          String endTime,
                                                          String businessCategory) {
        // The event is built with the same name and fields as at registration, since the
        // unregister call receives this event along with the category.
        Event event = new Event("ScreenSingleUnlockEvent");
        event.set(BUSINESS_CATEGORY_KEY, businessCategory);
        event.set("startTime", startTime);
        event.set("endTime", endTime);
        return CaServiceImpl.getInstance().unRegisterScreenUnlockFence(businessCategory, event);
    }

    /**
     * register screen unlock fence
     *
     * @return true if register success|false if register failed
     */
    public static boolean registerScreenUnlockFence() {
        Event event = new Event("ScreenUnlockEvent");
        return CaServiceImpl.getInstance().registerScreenUnlockFence(event);
    }

    /**
     * unregister screen unlock fence
     *
     * @return true if unregister success|false if unregister failed
     */
    public static boolean unRegisterScreenUnlockFence() {
        Event event = new Event("ScreenUnlockEvent");
        return CaServiceImpl.getInstance().unRegisterScreenUnlockFence(event);
    }

    /**
     *  add system public event listener for database event change
     *
     * @param businessCategory the revert event set param
     * @param uris uri need to listen
     * @return true if register success|false if register failed
     */
    public static boolean registerDatabaseMonitorFence(String businessCategory, ArrayList<Uri> uris) {
        // A null or empty uri list returns false before any Event is built, so the service is
        // never called without something to watch.
        if (uris == null || uris.isEmpty()) {
            return false;
        }
        Event event = new Event("DatabaseMonitorEvent");
        event.set(BUSINESS_CATEGORY_KEY, businessCategory);
        Bundle bundle = new Bundle();
        // The uris travel in the bundle under this key, while the category is both set on the
        // event and passed separately.
        bundle.putParcelableArrayList("DATABASE_CUSTOM_URL", uris);
        return CaServiceImpl.getInstance().registerDatabaseMonitorFence(event, businessCategory, bundle);
    }

    /**
     * Each broadcast fence is paired by an integer code with an event name; register and
     * unregister must pass the same code and name for the pair to match.
     */
    public static boolean registerScreenOnEvent() {
        Event event = new Event("ScreenOnEvent");
        // Screen-on uses code 4, screen-off 2, headset plug 8, alarm alert 32 and status bar
        // visibility 512, each a distinct single bit.
        return CaServiceImpl.getInstance().registerBroadcastEventFence(4, event);
    }

    /**
     * Must mirror registerScreenOnEvent exactly, both code 4 and event name, or the unregister
     * call receives a different fence.
     */
    public static boolean unRegisterScreenOnEvent() {
        Event event = new Event("ScreenOnEvent");
        return CaServiceImpl.getInstance().unRegisterBroadcastEventFence(4, event);
    }

    public static boolean registerHeadsetPlugEvent() {
        Event event = new Event("HeadsetPlugEvent");
        return CaServiceImpl.getInstance().registerBroadcastEventFence(8, event);
    }

    public static boolean unRegisterHeadsetPlugEvent() {
        Event event = new Event("HeadsetPlugEvent");
        return CaServiceImpl.getInstance().unRegisterBroadcastEventFence(8, event);
    }

    public static boolean registerAlarmAlertEvent() {
        Event event = new Event("AlarmAlertEvent");
        return CaServiceImpl.getInstance().registerBroadcastEventFence(32, event);
    }

    public static boolean unRegisterAlarmAlertEvent() {
        Event event = new Event("AlarmAlertEvent");
        return CaServiceImpl.getInstance().unRegisterBroadcastEventFence(32, event);
    }

    /**
     * Same pattern as the other broadcast fences, with code 512.
     */
    public static boolean registerStatusbarVisibleChangeFence() {
        final Event event = new Event("StatusbarVisibleChangeEvent");
        return CaServiceImpl.getInstance().registerBroadcastEventFence(512, event);
    }

    public static boolean unRegisterStatusbarVisibleChangeFence() {
        final Event event = new Event("StatusbarVisibleChangeEvent");
        return CaServiceImpl.getInstance().unRegisterBroadcastEventFence(512, event);
    }

    /**
     * Screen-off uses code 2, distinct from screen-on's 4, so both fences can be held at once.
     */
    public static boolean registerScreenOffFence() {
        final Event event = new Event("ScreenOffEvent");
        return CaServiceImpl.getInstance().registerBroadcastEventFence(2, event);
    }

    public static boolean unRegisterScreenOffFence() {
        final Event event = new Event("ScreenOffEvent");
        return CaServiceImpl.getInstance().unRegisterBroadcastEventFence(2, event);
    }

}
