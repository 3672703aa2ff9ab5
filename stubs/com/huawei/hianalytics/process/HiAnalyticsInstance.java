/*
 * Stand-in for the analytics SDK's com.huawei.hianalytics.process.HiAnalyticsInstance. The
 * analytics service is not rebuilt and there is no network: events are kept in memory per
 * reporting type until onReport, which writes them to the Android log and drops them. The
 * reporting settings are not kept, as nothing is sent.
 */
package com.huawei.hianalytics.process;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One named analytics reporter.
 */
public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalyticsInstance";
    private static final Map<String, HiAnalyticsInstance> INSTANCES = new ConcurrentHashMap<>();

    private final String tag;
    private final Map<Integer, List<HaEvent>> pending = new ConcurrentHashMap<>();

    private HiAnalyticsInstance(String tag) {
        this.tag = tag;
    }

    public void onEvent(int type, List<HaEvent> events) {
        if (events == null) {
            return;
        }
        List<HaEvent> list = pending.computeIfAbsent(type, key -> new ArrayList<>());
        synchronized (list) {
            list.addAll(events);
        }
    }

    public void onReport(int type) {
        List<HaEvent> list = pending.remove(type);
        if (list == null) {
            return;
        }
        synchronized (list) {
            for (HaEvent event : list) {
                Log.i(TAG, tag + " report " + event.eventName + ": " + event.params);
            }
        }
    }

    /**
     * Creates or refreshes the reporter of a tag.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            return this;
        }

        /**
         * The new reporter of the tag, or null when the tag already has one.
         */
        public HiAnalyticsInstance create(String tag) {
            if (tag == null || INSTANCES.containsKey(tag)) {
                return null;
            }
            HiAnalyticsInstance instance = new HiAnalyticsInstance(tag);
            HiAnalyticsInstance existing = INSTANCES.putIfAbsent(tag, instance);
            return existing == null ? instance : null;
        }

        /**
         * The tag's reporter, created if it has none.
         */
        public HiAnalyticsInstance refresh(String tag) {
            if (tag == null) {
                return null;
            }
            return INSTANCES.computeIfAbsent(tag, HiAnalyticsInstance::new);
        }
    }
}
