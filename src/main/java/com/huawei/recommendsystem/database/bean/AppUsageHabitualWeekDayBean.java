/*
 * Holds a 14-day habitual-weekday string and its score for one learning key and service type. It
 * is a UsageBean built through the Lombok builder with getters only, mapped to JSON by Gson and
 * written as a row of the AppUsageHabitualWeekDayCache table.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.AppUsageHabitualWeekDayCache;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public class AppUsageHabitualWeekDayBean implements UsageBean{

    @SerializedName("learningKey")
    private String learningKey;

    @SerializedName("habitualDay14Days")
    private String habitualDay14Days;

    @SerializedName("score14Days")
    private double score14Days;

    @SerializedName("serviceType")
    private String serviceType;

    /**
     * Returns the learning key as the source text; no toAppInfo is defined here, so unlike the
     * habitual-time bean the UsageBean default applies.
     */
    @Override
    public String getSourceText() {
        return learningKey;
    }

    /**
     * The weekday string is copied as is, and the score goes in as a double under its SCORE_14DAYS
     * column.
     */
    public ColumnValues toColumnValues() {
        ColumnValues values = new AndroidColumnValues();
        values.putString(AppUsageHabitualWeekDayCache.Column.LEARNING_KEY.getColName(), learningKey);
        values.putString(AppUsageHabitualWeekDayCache.Column.HABITUAL_DAY_14DAYS.getColName(), habitualDay14Days);
        values.putDouble(AppUsageHabitualWeekDayCache.Column.SCORE_14DAYS.getColName(), score14Days);
        values.putString(AppUsageHabitualWeekDayCache.Column.SERVICE_TYPE.getColName(), serviceType);
        return values;
    }
}
