/*
 * Records whether a day is a work day, together with an update time. Gson maps it using the keys
 * updateTime and isWorkDay, and a builder collects both values and passes them to the
 * package-private constructor.
 */
package com.huawei.atom.data;

import com.google.gson.annotations.SerializedName;

/**
 * 工作日信息表
 *
 */
public class WorkDayInfo {
    @SerializedName("updateTime")
    private long updateTime;

    @SerializedName("isWorkDay")
    private boolean isWorkDay;

    public static WorkDayInfoBuilder builder() {
        return new WorkDayInfoBuilder();
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isWorkDay() {
        return isWorkDay;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The setter is named setWorkDay but writes the field isWorkDay.
     */
    public void setWorkDay(boolean workDay) {
        isWorkDay = workDay;
    }

    WorkDayInfo(long updateTime, boolean isWorkDay) {
        this.updateTime = updateTime;
        this.isWorkDay = isWorkDay;
    }

    /**
     * WorkDayInfoBuilder
     *
     */
    public static class WorkDayInfoBuilder {
        private long updateTime;
        private boolean isWorkDay;

        WorkDayInfoBuilder() {
        }

        /**
         * If a value was never set, the built object has an updateTime of 0 and an isWorkDay of
         * false.
         */
        public WorkDayInfo build() {
            return new WorkDayInfo(updateTime, isWorkDay);
        }

        public WorkDayInfoBuilder isWorkDay(boolean isWorkDay) {
            this.isWorkDay = isWorkDay;
            return this;
        }

        public String toString() {
            return "WorkDayInfo.WorkDayInfoBuilder(updateTime=" + this.updateTime + ", isWorkDay=" + this.isWorkDay + ")";
        }

        public WorkDayInfoBuilder updateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }
    }
}
