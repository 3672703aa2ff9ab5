/*
 * Habitual usage times over 14 days for one learning key. It holds a list of time strings and a
 * list of scores, bound from snake_case JSON keys.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * 应用使用时间
 */
@Getter
@Setter
@ToString
@Builder
public class AppUsageHabitualTimeInfo {
    @SerializedName("learning_key")
    private String learningKey;

    /**
     * 近14天使用的时间段列表
     */
    @SerializedName("habitual_time_14days")
    private List<String> habitualTime14days;

    /**
     * 近14天使用应用时间分数列表
     */
    @SerializedName("score_14days")
    private List<Double> score14days;

    AppUsageHabitualTimeInfo(String learningKey, List<String> habitualTime14days, List<Double> score14days) {
        this.learningKey = learningKey;
        this.habitualTime14days = habitualTime14days;
        this.score14days = score14days;
    }

    /**
     * True only when both lists are non-null, non-empty and of equal size, so one index reads a
     * slot and its score together. For example, three time slots with two scores gives false, and
     * so does an empty slot list.
     */
    public boolean isValid() {
        return habitualTime14days != null
            && !habitualTime14days.isEmpty()
            && score14days != null
            && !score14days.isEmpty()
            && habitualTime14days.size() == score14days.size();
    }
}
