/*
 * Gson-mapped request for the combined routine recall, carrying only a timestamp string under the
 * key "timestamp".
 */
package com.huawei.recommendsystem.recall.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 请求吸附组合召回逻辑接口数据结构体
 */
public class RoutineBoostReq {
    @SerializedName("timestamp")
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
