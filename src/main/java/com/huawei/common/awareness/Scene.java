package com.huawei.common.awareness;

import android.text.TextUtils;

import com.huawei.common.util.Format;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

/**
 * time related scene
 *
 */
@DecisionflowImportable // decisionflow entrance
public class Scene {
    /**
     * The same key names are used across every fence event built here.
     */
    private static final String BUSINESS_CATEGORY_KEY = "businessCategory";
    private static final String START_TIME_KEY = "startTime";
    private static final String END_TIME_KEY = "endTime";
    private static final String THRESHOLD_KEY = "threshold";

    /**
     * single app total use time fence
     *
     * @param baseEventId baseEventId
     * @param packages    packages
     * @param startTime   start time
     * @param endTime     end time
     * @param threshold   threshold
     * @return true if registered
     */
    public static boolean registerAppUseTotalTimeFence(String baseEventId, List<String> packages, String startTime,
            String endTime, long threshold) {
        // Each register method sets the same four fields on its event that the matching unregister
        // method sets, so both sides carry the same business category, time range and threshold.
        Event event = new Event("SingleAppTotalUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        // For time fences the threshold is in milliseconds.
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        return CaServiceImpl.getInstance()
                .registerAppUseTotalTimeFence(baseEventId, packages, startTime, endTime, threshold, event);
    }

    /**
     * device total use time fence
     *
     * @param baseEventId baseEventId
     * @param packages    packages
     * @param startTime   start time
     * @param endTime     end time
     * @param threshold   threshold
     * @return true if registered
     */
    @DecisionflowImportable
    public static boolean registerDeviceUseTotalTimeFence(String baseEventId, List<String> packages, String startTime,
            String endTime, long threshold) {
        Event event = new Event("DeviceTotalUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        return CaServiceImpl.getInstance()
                .registerDeviceUseTotalTimeFence(baseEventId, packages, startTime, endTime, threshold, event);
    }

    /**
     * multi day device total use time fence
     *
     * @param baseEventId baseEventId
     * @param packages    packages
     * @param startTime   startTime
     * @param endTime     endTime
     * @param threshold   threshold
     * @return true if registered
     */
    @DecisionflowImportable
    public static boolean registerMultiDayDeviceUseTimeFence(String baseEventId, List<String> packages,
            String startTime, String endTime, long threshold) {
        Event event = new Event("MultiDayDeviceTotalUsetimeExceedThresholdEvent");
        // Unlike the other fences, the multi-day fence drops empty fields and converts the times
        // into the service date format before setting them.
        if (!TextUtils.isEmpty(startTime)) {
            event.set(START_TIME_KEY,
                    TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_FULL)); // 开始时间
        }
        if (!TextUtils.isEmpty(endTime)) {
            event.set(END_TIME_KEY, TimeUtil.convert2CaDateFormat(endTime, Format.FORMAT_FULL)); // 结束时间
        }
        if (!TextUtils.isEmpty(baseEventId)) {
            event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        }
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        // The business id is not passed separately here; it reaches the service only through the
        // event.
        return CaServiceImpl.getInstance()
                .registerMultiDayDeviceUseTimeFence(packages, event);
    }

    /**
     * screen unlock times fence
     *
     * @param startTime   startTime
     * @param endTime     endTime
     * @param threshold   threshold
     * @return true if registered
     */
    public static boolean registerScreenUnlockTimesFence(String startTime, String endTime, long threshold) {
        Event event = new Event("ScreenUnlockTimesExceedThresholdEvent");
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        // For this fence the threshold is a count of unlocks, not a duration.
        event.set(THRESHOLD_KEY, threshold); // 次数阈值
        return CaServiceImpl.getInstance()
                .registerScreenUnlockTotalNumberFence(startTime, endTime, threshold, event);
    }

    /**
     * single app continuous use time fence
     *
     * @param baseEventId baseEventId
     * @param packages    packages
     * @param startTime   startTime
     * @param endTime     endTime
     * @param threshold   threshold
     * @return true if registered
     */
    public static boolean registerSingleAppContinuousUseTimeFence(String baseEventId,
            List<String> packages, String startTime, String endTime, long threshold) {
        Event event = new Event("SingleAppContinuousUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        return CaServiceImpl.getInstance()
                .registerOneAppContinuousUseTimeFence(baseEventId, packages, startTime, endTime, threshold, event);
    }

    public static boolean unRegisterAppUseTotalTimeFence(String baseEventId, String startTime, String endTime,
            long threshold) {
        Event event = new Event("SingleAppTotalUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        // Unregistering passes the id and the event; the package list is not needed.
        return CaServiceImpl.getInstance().unRegisterAppUseTotalTimeFence(baseEventId, event);
    }

    @DecisionflowImportable
    public static boolean unRegisterDeviceUseTotalTimeFence(String baseEventId, String startTime, String endTime,
            long threshold) {
        Event event = new Event("DeviceTotalUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        return CaServiceImpl.getInstance().unRegisterDeviceUseTotalTimeFence(baseEventId, event);
    }

    @DecisionflowImportable
    public static boolean unRegisterMultiDayDeviceUseTimeFence(String baseEventId, String startTime,
            String endTime, long threshold) {
        Event event = new Event("MultiDayDeviceTotalUsetimeExceedThresholdEvent");
        // The same conversion and empty checks as registration, so an unregister event is built
        // the same way as its register event.
        if (!TextUtils.isEmpty(startTime)) {
            event.set(START_TIME_KEY,
                    TimeUtil.convert2CaDateFormat(startTime, Format.FORMAT_FULL)); // 开始时间
        }
        if (!TextUtils.isEmpty(endTime)) {
            event.set(END_TIME_KEY, TimeUtil.convert2CaDateFormat(endTime, Format.FORMAT_FULL)); // 结束时间
        }
        if (!TextUtils.isEmpty(baseEventId)) {
            event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        }
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        // Here, unlike registration, the business id is also passed directly.
        return CaServiceImpl.getInstance().unRegisterMultiDayDeviceUseTimeFence(baseEventId, event);
    }

    public static boolean unRegisterScreenUnlockTimesFence(String startTime, String endTime,
            long threshold) {
        Event event = new Event("ScreenUnlockTimesExceedThresholdEvent");
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 次数阈值
        return CaServiceImpl.getInstance().unRegisterScreenUnlockTotalNumberFence(event);
    }

    public static boolean unRegisterSingleAppContinuousUseTimeFence(String baseEventId,
            String startTime, String endTime, long threshold) {
        Event event = new Event("SingleAppContinuousUsetimeExceedThresholdEvent");
        event.set(BUSINESS_CATEGORY_KEY, baseEventId); // 业务类别
        event.set(START_TIME_KEY, startTime); // 开始时间
        event.set(END_TIME_KEY, endTime); // 结束时间
        event.set(THRESHOLD_KEY, threshold); // 时长阈值，ms
        return CaServiceImpl.getInstance().unRegisterOneAppContinuousUseTimeFence(baseEventId, event);
    }

}
