/*
 * Value part of the AppUsageFrequency item: per-app counts and durations within one time window.
 * Gson fills the list and the window from "apps" and "timeWindow". AppsBean orders by count, so
 * sorting the list puts the most used app first.
 */
package com.huawei.common.userprofile.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * App usage frequency value
 *
 */
public class AppUsageFreValue {
    @SerializedName("apps")
    private List<AppsBean> appsBeanList;

    @SerializedName("timeWindow")
    private long timeWindow;

    public AppUsageFreValue() {
    }

    public List<AppsBean> getAppsBeanList() {
        return appsBeanList;
    }

    public void setAppsBeanList(List<AppsBean> appsBeanList) {
        this.appsBeanList = appsBeanList;
    }

    public long getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    /**
     * Equality and hashCode come from Object, so two beans with the same package are still
     * distinct in sets and maps. Only compareTo looks at the data, and it uses count alone.
     */
    public static class AppsBean implements Comparable<AppsBean> {
        @SerializedName("packageName")
        private String packageName;

        @SerializedName("count")
        private long count;

        @SerializedName("duration")
        private long duration;

        public AppsBean() {
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int compareTo(@NonNull AppsBean obj) {
            // The arguments are swapped so that larger counts sort first. For a bean with count 5
            // compared with one of count 9, Long.compare(9, 5) is positive, so the 5 bean goes
            // after the 9 bean. Long.compare also avoids the overflow that subtracting counts
            // could hit.
            return Long.compare(obj.getCount(), this.getCount());
        }
    }
}
