/*
 * Gson model of the daily top app usage reply. The top object holds DailyTopAppUsageFrequency,
 * whose value holds a time window and a list of apps, and each app has a package name and a count.
 * AwarenessRecordUtil.parseTopAppPackages walks this path down to the package names. The
 * @SerializedName values must match the JSON keys; fields absent from the JSON stay null or zero.
 */
package com.huawei.recengine.caquery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyTopAppUsageFrequencyResult {
    @SerializedName("DailyTopAppUsageFrequency")
    private DailyTopAppUsageFrequency dailyTopAppUsageFrequency;

    public DailyTopAppUsageFrequencyResult.DailyTopAppUsageFrequency getDailyTopAppUsageFrequency() {
        return dailyTopAppUsageFrequency;
    }

    public void setDailyTopAppUsageFrequency(DailyTopAppUsageFrequencyResult.DailyTopAppUsageFrequency dailyTopAppUsageFrequency) {
        this.dailyTopAppUsageFrequency = dailyTopAppUsageFrequency;
    }

    public static class DailyTopAppUsageFrequency {

        /**
         * confidence is parsed, but parseTopAppPackages reads only the value branch.
         */
        @SerializedName("confidence")
        private float confidence;

        @SerializedName("value")
        private FrequencyValue value;
        public float getConfidence() {
            return confidence;
        }

        public FrequencyValue getValue() {
            return value;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public void setValue(FrequencyValue value) {
            this.value = value;
        }
    }

    public static class App {
        /**
         * count is filled during parsing, but only packageName reaches the package set.
         */
        @SerializedName("count")
        int count;

        @SerializedName("packageName")
        String packageName;

        public int getCount() {
            return count;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public static class FrequencyValue {
        @SerializedName("apps")
        List<App> apps;

        @SerializedName("timeWindow")
        int timeWindow;

        public List<App> getApps() {
            return apps;
        }

        public int getTimeWindow() {
            return timeWindow;
        }

        public void setApps(List<App> apps) {
            this.apps = apps;
        }

        public void setTimeWindow(int timeWindow) {
            this.timeWindow = timeWindow;
        }
    }
}
