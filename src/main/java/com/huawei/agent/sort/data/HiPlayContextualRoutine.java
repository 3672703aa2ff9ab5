/*
 * Holds a time window and the RoutineInfo entries that Gson reads from the JSON fields timeWindow
 * and value.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HiPlayContextualRoutine {
    @SerializedName("timeWindow")
    private int timeWindow;
    /**
     * Stays null, not empty, when the JSON has no value field and no setter was called.
     */
    @SerializedName("value")
    private List<RoutineInfo> routineInfos;

    public int getTimeWindow() {
        return timeWindow;
    }

    public List<RoutineInfo> getRoutineInfos() {
        return routineInfos;
    }

    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }

    public void setRoutineInfos(List<RoutineInfo> routineInfos) {
        this.routineInfos = routineInfos;
    }
}
