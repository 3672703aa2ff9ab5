/*
 * One routine entry: an apps string and its count, mapped by Gson from the JSON fields apps and
 * counts.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

/**
 * RoutineInfo
 */
public class RoutineInfo {
    @SerializedName("apps")
    private String apps;
    /**
     * Defaults to 0 when the JSON omits counts.
     */
    @SerializedName("counts")
    private int counts;

    public String getApps() {
        return apps;
    }

    public int getCounts() {
        return counts;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
