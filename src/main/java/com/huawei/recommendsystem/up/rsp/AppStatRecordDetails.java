/*
 * Usage figures for one app in the app-stat response: a count, a long duration and a usedDays
 * total. Each is bound by Gson to the JSON key of the same name.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 应用使用次数信息.
 */
@Getter
@Setter
@ToString
@Builder
public class AppStatRecordDetails {
    @SerializedName("count")
    private int count;
    @SerializedName("duration")
    private long duration;
    @SerializedName("usedDays")
    private int usedDays;

    AppStatRecordDetails(int count, long duration, int usedDays) {
        this.count = count;
        this.duration = duration;
        this.usedDays = usedDays;
    }
}
