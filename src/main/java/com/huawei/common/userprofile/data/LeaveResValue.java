/*
 * Value part of the LeaveResidenceFrequency item: a list of leave records, each holding a count
 * and a duration, plus the time window they cover. The list is read from the capitalized
 * "LeaveResidences" key, while the window uses camel-case "timeWindow". Both spellings must match
 * the incoming JSON exactly.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Leave residences value
 *
 */
public class LeaveResValue {
    @SerializedName("LeaveResidences")
    private List<LeaveResidencesBean> leaveResidencesBeanList;

    @SerializedName("timeWindow")
    private long timeWindow;

    public LeaveResValue() {
    }

    public List<LeaveResidencesBean> getLeaveResidencesBeanList() {
        return leaveResidencesBeanList;
    }

    public void setLeaveResidencesBeanList(List<LeaveResidencesBean> leaveResidencesBeanList) {
        this.leaveResidencesBeanList = leaveResidencesBeanList;
    }

    public long getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    /**
     * Carries only the two totals, with no place or time of its own. Fields absent from the JSON
     * stay 0.
     */
    public static class LeaveResidencesBean {
        @SerializedName("count")
        private long count;

        @SerializedName("duration")
        private long duration;

        public LeaveResidencesBean() {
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
    }
}
