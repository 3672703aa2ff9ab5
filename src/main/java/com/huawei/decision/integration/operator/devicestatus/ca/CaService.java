/*
 * Static front for registering and unregistering context-awareness fences through the
 * CaServiceImpl singleton. Each method builds an Event whose category names the occurrence: app,
 * activity or launcher open or close, digital-health usage, rest-time usage, or screen unlock.
 * Depending on the method, the event is also tagged with a business category and a start/end
 * window, and is then handed to the matching CaServiceImpl call. Unregister methods pass a freshly
 * built event with the same category and tags. The category-taking registerScreenSingleEventFence
 * also installs an EventFilter handler keyed by that category, and
 * unRegisterScreenSingleEventFence removes it.
 */
package com.huawei.decision.integration.operator.devicestatus.ca;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.filter.EventFilter;
import com.huawei.decision.filter.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * App status change fences take (status, type): status 1 open, 2 close; type 1 app, 2 activity.
 */
public class CaService {
    private static final String TAG = "CaService";

    /**
     * Milliseconds since boot (660000 ms = 11 minutes) after which isReady() reports true.
     */
    private static final long WAIT_READY_TIME = 660000;

    private CaService() {
        // not used
    }

    public static String getAwarenessApiVersion() {
        return CaServiceImpl.getInstance().getAwarenessApiVersion();
    }

    /**
     * Component names of two launcher activities in package/activity form, used as the targets of
     * the launcher open and close fences. A new list is built on every call.
     */
    private static List<String> getLauncherActivity() {
        List<String> launcherActivity = new ArrayList<>(2);
        launcherActivity.add("com.huawei.android.launcher/com.huawei.android.launcher.unihome.UniHomeLauncher");

        launcherActivity.add("com.huawei.android.launcher/com.huawei.android.launcher.drawer.DrawerLauncher");
        return launcherActivity;
    }

    /**
     * Only returns the CaServiceImpl singleton; any setup is whatever getInstance() does.
     */
    public static CaServiceImpl init() {
        return CaServiceImpl.getInstance();
    }

    /**
     * Example: at 300000 ms since boot this returns false, and at 700000 ms it returns true.
     * elapsedRealtime includes time spent in deep sleep.
     */
    public static boolean isReady() {
        return SystemClock.elapsedRealtime() > WAIT_READY_TIME;
    }

    /**
     * Tags only the business category; the four-argument overload further down also stores
     * startTime and endTime.
     */
    private static Event packEvent(String categoryName, String businessCategory) {
        Event event = new Event(categoryName);
        event.set(CaConstants.EVENT_BUSINESS_CATEGORY_KEY, businessCategory);
        return event;
    }

    /**
     * Timed overload; unRegisterActivityClose(businessCategory, startTime, endTime) builds an
     * event with the same fields for the (2, 2) unregister.
     */
    public static void registerActivityClose(List<String> componentNameList, String businessCategory, String startTime,
        String endTime) {
        // Status 2 (close) and type 2 (activity). The bounds go on the event and to the fence call.
        Event event = packEvent("ActivityCloseEvent", businessCategory, startTime, endTime);

        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(2, 2,
                componentNameList, event, startTime, endTime);
    }

    public static void registerActivityOpen(List<String> componentNameList, String businessCategory, String startTime,
        String endTime) {
        Event event = packEvent("ActivityOpenEvent", businessCategory, startTime, endTime);
        // The pair (1, 2) selects activity open.
        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(1, 2,
                componentNameList, event, startTime, endTime);
    }

    public static void registerAppClose(List<String> componentNameList, String businessCategory, String startTime,
        String endTime) {
        Event event = packEvent("AppCloseEvent", businessCategory, startTime, endTime);
        // The pair (2, 1) selects app close.
        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(2, 1, componentNameList,
                event, startTime, endTime);
    }

    public static void registerAppOpen(List<String> componentNameList, String businessCategory, String startTime,
        String endTime) {
        Event event = packEvent("AppOpenEvent", businessCategory, startTime, endTime);
        // The pair (1, 1) selects app open.
        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(1, 1, componentNameList,
                event, startTime, endTime);
    }

    public static void registerLauncherClose(String businessCategory) {
        // A null or empty category only logs a warning, and no fence is registered.
        if (TextUtils.isEmpty(businessCategory)) {
            Logger.warn(TAG, "businessCategory is null, register launcher close failed.");
            return;
        }
        Event event = packEvent("LauncherCloseEvent", businessCategory);

        // Launcher close is an activity close (2, 2) on the two launcher activities, with no time
        // window. It differs from registerActivityClose only by its event category and fixed
        // targets.
        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(2, 2,
                getLauncherActivity(), event);
    }

    public static void registerLauncherOpen(String businessCategory) {
        if (TextUtils.isEmpty(businessCategory)) {
            Logger.warn(TAG, "businessCategory is null, register launcher open failed.");
            return;
        }
        Event event = packEvent("LauncherOpenEvent", businessCategory);

        // Launcher open uses the activity-open pair (1, 2) on the same two launcher activities.
        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(1, 2,
                getLauncherActivity(), event);
    }

    /**
     * Both bounds pass through TimeUtil.generateFromCADateFormat before the call. The service's
     * boolean result is returned as is.
     */
    public static boolean registerOneAppContinuousUseTimeFence(List<String> packageList, String startTime,
        String endTime, long interval) {

        Event event = new Event("DigitalHealthEvent");

        String qStartTime = TimeUtil.generateFromCADateFormat(startTime);
        String qEndTime = TimeUtil.generateFromCADateFormat(endTime);

        return CaServiceImpl.getInstance()
            .registerOneAppContinuousUseTimeFence(null, packageList, qStartTime, qEndTime, interval, event);
    }

    /**
     * Same shape as the continuous-use fence, but routed to registerDeviceUseTotalTimeFence under
     * the same "DigitalHealthEvent" category.
     */
    public static boolean registerOverUseDeviceUseTotalTimeFence(List<String> packageList, String startTime,
        String endTime, long intervalTime) {
        // 终端总使用时长
        Event event = new Event("DigitalHealthEvent");
        String qStartTime = TimeUtil.generateFromCADateFormat(startTime);
        String qEndTime = TimeUtil.generateFromCADateFormat(endTime);
        return CaServiceImpl.getInstance()
            .registerDeviceUseTotalTimeFence(null, packageList, qStartTime, qEndTime, intervalTime, event);
    }

    /**
     * Uses the "RestTimeEvent" category and calls registerAppUseTotalTimeFence instead of the
     * device-total method.
     */
    public static boolean registerRestTimeDeviceUseTotalTimeFence(List<String> packageList, String startTime,
        String endTime, long intervalTime) {
        // 休息时间使用时长
        Event event = new Event("RestTimeEvent");
        String qStartTime = TimeUtil.generateFromCADateFormat(startTime);
        String qEndTime = TimeUtil.generateFromCADateFormat(endTime);

        return CaServiceImpl.getInstance()
            .registerAppUseTotalTimeFence(null, packageList, qStartTime, qEndTime, intervalTime, event);
    }

    /**
     * Untimed overload: registers the unlock fence under the fixed "FaceUnlockEvent" category and
     * adds no EventFilter handler.
     */
    public static boolean registerScreenSingleEventFence() {
        Event event = new Event("FaceUnlockEvent");
        return CaServiceImpl.getInstance().registerScreenUnlockFence(event);
    }

    /**
     * The window bounds are converted as in the other digital-health registrations, and the
     * service's boolean is returned.
     */
    public static boolean registerScreenUnlockTotalNumberFence(List<String> packageList, String startTime,
        String endTime, long intervalTime) {
        // 屏幕解锁总次数
        Event event = new Event("DigitalHealthEvent");
        String qStartTime = TimeUtil.generateFromCADateFormat(startTime);
        String qEndTime = TimeUtil.generateFromCADateFormat(endTime);

        return CaServiceImpl.getInstance()
            .registerScreenUnlockTotalNumberFence(qStartTime, qEndTime, intervalTime, event);
    }

    /**
     * Builds the event with the same category, business category and window as the timed
     * registerActivityClose, then calls the (2, 2) unregister.
     */
    public static void unRegisterActivityClose(String businessCategory, String startTime, String endTime) {
        Event event = packEvent("ActivityCloseEvent", businessCategory, startTime, endTime);
        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(2, 2, event);
    }

    public static void unRegisterActivityOpen(String businessCategory, String startTime, String endTime) {
        Event event = packEvent("ActivityOpenEvent", businessCategory, startTime, endTime);
        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(1, 2, event);
    }

    public static void unRegisterAppClose(String businessCategory, String startTime, String endTime) {
        Event event = packEvent("AppCloseEvent", businessCategory, startTime, endTime);
        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(2, 1, event);
    }

    public static void unRegisterAppOpen(String businessCategory, String startTime, String endTime) {
        Event event = packEvent("AppOpenEvent", businessCategory, startTime, endTime);
        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(1, 1, event);
    }

    /**
     * Same guard as registerLauncherClose: an empty category logs a warning and nothing is
     * unregistered.
     */
    public static void unRegisterLauncherClose(String businessCategory) {
        if (TextUtils.isEmpty(businessCategory)) {
            Logger.warn(TAG, "businessCategory is null, unRegister launcher close failed.");
            return;
        }

        Event event = packEvent("LauncherCloseEvent", businessCategory);

        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(2, 2, event);
    }

    public static void unRegisterLauncherOpen(String businessCategory) {
        if (TextUtils.isEmpty(businessCategory)) {
            Logger.warn(TAG, "businessCategory is null, unRegister launcher open failed.");
            return;
        }
        Event event = packEvent("LauncherOpenEvent", businessCategory);

        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(1, 2, event);
    }

    /**
     * Three unregister methods here build a new "DigitalHealthEvent" event and differ only in
     * which service method they call. The rest-time one uses "RestTimeEvent" instead.
     */
    public static boolean unRegisterOneAppContinuousUseTimeFence() {
        Event event = new Event("DigitalHealthEvent");
        return CaServiceImpl.getInstance().unRegisterOneAppContinuousUseTimeFence(null, event);
    }

    public static boolean unRegisterOverUseDeviceUseTotalTimeFence() {
        Event event = new Event("DigitalHealthEvent");
        return CaServiceImpl.getInstance().unRegisterDeviceUseTotalTimeFence(null, event);
    }

    public static boolean unRegisterRestTimeDeviceUseTotalTimeFence() {
        Event event = new Event("RestTimeEvent");
        return CaServiceImpl.getInstance().unRegisterAppUseTotalTimeFence(null, event);
    }

    public static boolean unRegisterScreenSingleEventFence() {
        Event event = new Event("FaceUnlockEvent");
        return CaServiceImpl.getInstance().unRegisterScreenUnlockFence(event);
    }

    public static boolean unRegisterScreenUnlockTotalNumberFence() {
        Event event = new Event("DigitalHealthEvent");
        return CaServiceImpl.getInstance().unRegisterScreenUnlockTotalNumberFence(event);
    }

    /**
     * Stores startTime and endTime on the event exactly as given, without the
     * generateFromCADateFormat step used by the digital-health methods.
     */
    private static Event packEvent(String categoryName, String businessCategory, String startTime, String endTime) {
        Event event = new Event(categoryName);
        event.set(CaConstants.EVENT_BUSINESS_CATEGORY_KEY, businessCategory);
        event.set("startTime", startTime);
        event.set("endTime", endTime);
        return event;
    }

    /**
     * From here on, the untimed overloads use the two-argument packEvent and the service call
     * without bounds.
     */
    public static void registerActivityClose(List<String> componentNameList, String businessCategory) {
        Event event = packEvent("ActivityCloseEvent", businessCategory);

        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(2, 2,
                componentNameList, event);
    }

    public static void registerActivityOpen(List<String> componentNameList, String businessCategory) {
        Event event = packEvent("ActivityOpenEvent", businessCategory);

        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(1, 2,
                componentNameList, event);
    }

    public static void registerAppClose(List<String> componentNameList, String businessCategory) {
        Event event = packEvent("AppCloseEvent", businessCategory);

        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(2, 1, componentNameList,
                event);
    }

    public static void registerAppOpen(List<String> componentNameList, String businessCategory) {
        Event event = packEvent("AppOpenEvent", businessCategory);

        CaServiceImpl.getInstance()
            .registerAppStatusChangeFence(1, 1, componentNameList,
                event);
    }

    /**
     * The fence is registered first, and the handler is added only if that succeeds, so a false
     * return leaves EventFilter untouched.
     */
    public static boolean registerScreenSingleEventFence(
        String categoryName, String startTime, String endTime) {
        Event event = new Event(categoryName);
        boolean isRegistered = CaServiceImpl.getInstance().registerScreenUnlockFence(event);
        if (!isRegistered) {
            return false;
        }

        final String category = categoryName;
        Handler handler = new Handler() {
            @Override
            public boolean process(BaseFact fact) {
                // Facts of any other category return false immediately.
                if (!fact.getCategory().equals(category)) {
                    return false;
                }

                // Both bounds are parsed again on every processed fact, not once at registration.
                long startTimeTemp = TimeUtil.hourMinute2long(startTime);
                long endTimeTemp = TimeUtil.hourMinute2long(endTime);

                // A negative result from either parse makes the handler return true without
                // reading the clock.
                if (startTimeTemp < 0 || endTimeTemp < 0) {
                    return true;
                }

                long currentTimeTemp = TimeUtil.getCurrentTime().getTime();

                // Example with start 100 and end 200: the handler returns true for a current value
                // of 50 or 250, and false for 150. With start 200 and end 100 it returns true for
                // 150, and false for 50 or 250. Equal bounds take the second branch, which can
                // never be true.
                if (startTimeTemp < endTimeTemp) {
                    // 只考虑正常过滤即可
                    return currentTimeTemp < startTimeTemp || currentTimeTemp > endTimeTemp;
                } else {
                    // 考虑跨天情况
                    return currentTimeTemp < startTimeTemp && currentTimeTemp > endTimeTemp;
                }
            }
        };

        // The handler is keyed by the fence's category, and unRegisterScreenSingleEventFence
        // removes every handler under that key.
        EventFilter.addHandler(category, handler);
        return true;
    }

    public static void unRegisterActivityClose(String businessCategory) {
        Event event = packEvent("ActivityCloseEvent", businessCategory);

        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(2, 2, event);
    }

    public static void unRegisterActivityOpen(String businessCategory) {
        Event event = packEvent("ActivityOpenEvent", businessCategory);

        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(1, 2, event);
    }

    public static void unRegisterAppClose(String businessCategory) {
        Event event = packEvent("AppCloseEvent", businessCategory);

        CaServiceImpl.getInstance().unRegisterAppStatusChangeFence(2, 1, event);
    }

    public static void unRegisterAppOpen(String businessCategory) {
        Event event = packEvent("AppOpenEvent", businessCategory);

        CaServiceImpl.getInstance()
            .unRegisterAppStatusChangeFence(1, 1, event);
    }

    /**
     * Handlers are removed only when the service unregister succeeds; after a false result they
     * stay installed.
     */
    public static boolean unRegisterScreenSingleEventFence(String categoryName) {
        Event event = new Event(categoryName);
        boolean isUnRegistered = CaServiceImpl.getInstance().unRegisterScreenUnlockFence(event);
        if (!isUnRegistered) {
            return false;
        }

        EventFilter.removeHandlers(categoryName);
        return true;
    }
}
