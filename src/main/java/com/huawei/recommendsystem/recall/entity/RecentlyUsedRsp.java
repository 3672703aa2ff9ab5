/*
 * Gson-mapped response of the recently-used query. It carries a count, an int result code, an
 * admin-user flag and two lists of RecentlyUsedService entries, read from the "info" and
 * "faUsageList" keys.
 */
package com.huawei.recommendsystem.recall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 最近使用接口响应
 */
public class RecentlyUsedRsp {
    /**
     * These codes are strings while resultCode is an int, so comparing the two needs a conversion.
     */
    public static final String CODE_ONE = "1";

    public static final String CODE_TWO = "2";

    @SerializedName("count")
    private int count;

    @SerializedName("resultCode")
    private int resultCode;

    /**
     * If the JSON omits this key, Gson leaves the list null, and the same holds for faUsageList,
     * so callers must null-check both getters.
     */
    @SerializedName("info")
    private List<RecentlyUsedService> infoList;

    /**
     * The annotation binds this field to the JSON key isCurrentAdminUser, so renaming the Java
     * field does not change the wire format.
     */
    @SerializedName("isCurrentAdminUser")
    private boolean currentAdminUser;

    @SerializedName("faUsageList")
    private List<RecentlyUsedService> faUsageList;

    public int getCount() {
        return count;
    }

    public List<RecentlyUsedService> getFaUsageList() {
        return faUsageList;
    }

    public List<RecentlyUsedService> getInfoList() {
        return infoList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isCurrentAdminUser() {
        return currentAdminUser;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentAdminUser(boolean currentAdminUser) {
        this.currentAdminUser = currentAdminUser;
    }

    public void setFaUsageList(List<RecentlyUsedService> faUsageList) {
        this.faUsageList = faUsageList;
    }

    public void setInfoList(List<RecentlyUsedService> infoList) {
        this.infoList = infoList;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
