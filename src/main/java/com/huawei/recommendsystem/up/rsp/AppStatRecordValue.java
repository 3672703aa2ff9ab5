/*
 * Pairs a package name with its AppStatRecordDetails inside the AppStatRecord list. Gson binds the
 * fields from "packageName" and "details".
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 应用使用信息.
 */
@Getter
@Setter
@ToString
@Builder
public class AppStatRecordValue {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("details")
    private AppStatRecordDetails details;

    AppStatRecordValue(String packageName, AppStatRecordDetails details) {
        this.packageName = packageName;
        this.details = details;
    }
}
