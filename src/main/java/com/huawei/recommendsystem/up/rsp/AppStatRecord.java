/*
 * Holds the "value" array of the app-stat response as a list of AppStatRecordValue entries. Lombok
 * supplies accessors, toString and the builder.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * 应用使用情况.
 */
@Getter
@Setter
@ToString
@Builder
public class AppStatRecord {
    @SerializedName("value")
    private List<AppStatRecordValue> appStatRecordValues;

    AppStatRecord(List<AppStatRecordValue> appStatRecordValues) {
        this.appStatRecordValues = appStatRecordValues;
    }
}
