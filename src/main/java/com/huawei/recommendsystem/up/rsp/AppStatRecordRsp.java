/*
 * Top of the app-stat response. The capitalised "AppStatRecord" key holds an AppStatRecord, whose
 * "value" list holds per-package AppStatRecordValue entries.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
public class AppStatRecordRsp {
    /**
     * The key is case-sensitive, so a lowercase "appStatRecord" in the JSON would leave this null.
     */
    @SerializedName("AppStatRecord")
    private AppStatRecord appStatRecord;

    AppStatRecordRsp(AppStatRecord appStatRecord) {
        this.appStatRecord = appStatRecord;
    }
}
