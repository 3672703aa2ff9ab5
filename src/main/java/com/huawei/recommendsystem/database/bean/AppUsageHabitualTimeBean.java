/*
 * Holds a 14-day habitual-time string and its score for one learning key and service type, as a
 * UsageBean built through the Lombok builder with getters only. Gson maps it to JSON,
 * toColumnValues writes it as a row of the AppUsageHabitualTimeCache table, and toAppInfo turns it
 * into an AppInfo.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.AppUsageHabitualTimeCache;
import com.huawei.recommendsystem.entity.AppInfo;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public class AppUsageHabitualTimeBean implements UsageBean{

    @SerializedName("learningKey")
    private String learningKey;

    @SerializedName("habitualTime14Days")
    private String habitualTime14Days;

    @SerializedName("score14Days")
    private double score14Days;

    @SerializedName("serviceType")
    private String serviceType;

    @Override
    public String getSourceText() {
        return learningKey;
    }

    /**
     * Replaces the UsageBean default by putting the learning key into both key and package name,
     * so the key is treated as a package name.
     */
    @Override
    public AppInfo toAppInfo(){
        return AppInfo.builder().key(learningKey).packageName(learningKey).build();
    }

    /**
     * The score is stored with putDouble, and the habitual-time string goes in unparsed.
     */
    public ColumnValues toColumnValues() {
        ColumnValues values = new AndroidColumnValues();
        values.putString(AppUsageHabitualTimeCache.Column.LEARNING_KEY.getColName(), learningKey);
        values.putString(AppUsageHabitualTimeCache.Column.HABITUAL_TIME_14DAYS.getColName(), habitualTime14Days);
        values.putDouble(AppUsageHabitualTimeCache.Column.SCORE_14DAYS.getColName(), score14Days);
        values.putString(AppUsageHabitualTimeCache.Column.SERVICE_TYPE.getColName(), serviceType);
        return values;
    }
}
