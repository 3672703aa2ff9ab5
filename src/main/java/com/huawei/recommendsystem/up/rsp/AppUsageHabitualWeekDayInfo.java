/*
 * Habitual weekday usage over 14 days for one learning key. It holds day strings and a score list
 * bound from snake_case JSON keys. Unlike AppUsageHabitualTimeInfo it has no isValid check, so
 * callers handle null or mismatched lists themselves.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * 周天使用应用习惯
 */
@Getter
@Setter
@ToString
@Builder
public class AppUsageHabitualWeekDayInfo {
    @SerializedName("learning_key")
    private String learningKey;

    /**
     * 近14天星期使用情况
     */
    @SerializedName("habitual_day_14days")
    private List<String> habitualDay14days;

    /**
     * 近14天使用应用时间分数列表
     */
    @SerializedName("score_14days")
    private List<Double> score14days;

    AppUsageHabitualWeekDayInfo(
            String learningKey, List<String> habitualDay14days, List<Double> score14days) {
        this.learningKey = learningKey;
        this.habitualDay14days = habitualDay14days;
        this.score14days = score14days;
    }
}
