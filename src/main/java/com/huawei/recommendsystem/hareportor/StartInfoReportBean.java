/*
 * Holds one start timestamp, already a string, which Gson writes under the key timestamp.
 */
package com.huawei.recommendsystem.hareportor;

import com.google.gson.annotations.SerializedName;

/**
 * recommend start info report
 */
public class StartInfoReportBean {
    @SerializedName("timestamp")
    private String timestamp;

    public StartInfoReportBean(String timestamp) {
        this.timestamp = timestamp;
    }
}
