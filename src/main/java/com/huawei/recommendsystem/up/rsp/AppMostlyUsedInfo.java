/*
 * One most-used-app entry read from JSON by Gson, with each field bound to the key of the same
 * name. Lombok adds accessors, toString and a builder that calls the package-private constructor.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 使用最多的应用使用情况.
 */
@Getter
@Setter
@ToString
@Builder
public class AppMostlyUsedInfo {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("uid")
    private int uid;
    @SerializedName("count")
    private int count;
    @SerializedName("duration")
    private long duration;

    AppMostlyUsedInfo(String packageName, int uid, int count, long duration) {
        this.packageName = packageName;
        this.uid = uid;
        this.count = count;
        this.duration = duration;
    }
}
