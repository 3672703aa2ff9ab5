/*
 * Value part of the ActivatedApps item: a list of apps, each with its last activation time, plus
 * one timestamp for the whole list. Gson maps the "apps" and "timestamp" fields, and a missing
 * list stays null while a missing number stays 0.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivatedValue {
    @SerializedName("apps")
    private List<AppsBean> appsBeanList;

    @SerializedName("timestamp")
    private long timestamp;

    public ActivatedValue() {}

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<AppsBean> getAppsBeanList() {
        return appsBeanList;
    }

    public void setAppsBeanList(List<AppsBean> appsBeanList) {
        this.appsBeanList = appsBeanList;
    }

    public static class AppsBean {
        @SerializedName("packageName")
        private String packageName;

        @SerializedName("lastActivitedTime")
        private long lastActivitedTime;

        public AppsBean() {}

        /**
         * Two entries are equal when they share a non-null package name, and lastActivitedTime is
         * ignored. List.contains or indexOf therefore finds an app however recently it was
         * activated. An entry with a null package name equals nothing, not even itself, so it can
         * never be found that way.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AppsBean) {
                if (packageName == null) {
                    return false;
                }
                return packageName.equals(((AppsBean) obj).getPackageName());
            }
            return false;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getLastActivitedTime() {
            return lastActivitedTime;
        }

        public void setLastActivitedTime(long lastActivitedTime) {
            this.lastActivitedTime = lastActivitedTime;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

}
