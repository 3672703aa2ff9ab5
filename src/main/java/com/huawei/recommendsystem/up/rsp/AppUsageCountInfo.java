/*
 * Per-app usage counts read by Gson. @SerializedName maps the snake_case JSON keys onto camelCase
 * fields.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 应用使用次数情况
 */
@Getter
@Setter
@ToString
@Builder
public class AppUsageCountInfo {
    /**
     * Bound from the JSON key "learning_key".
     */
    @SerializedName("learning_key")
    private String learningKey;

    /**
     * 近3天应用使用次数
     */
    @SerializedName("level_3days")
    private String level3days;

    /**
     * 近7天应用使用次数
     */
    @SerializedName("level_7days")
    private String level7days;

    AppUsageCountInfo(String learningKey, String level3days, String level7days) {
        this.learningKey = learningKey;
        this.level3days = level3days;
        this.level7days = level7days;
    }
}
