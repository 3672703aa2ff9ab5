/*
 * Holds two counts, labelled 3-day and 7-day, for one learning key and service type. As a
 * UsageBean that Gson maps to JSON, it converts into a ColumnValues row for the AppUsageCountCache
 * table. Lombok adds getters but no setters, so fields are only set through the builder.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.AppUsageCountCache;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public class AppUsageCountBean implements UsageBean{
    @SerializedName("learningKey")
    private String learningKey;

    @SerializedName("level3Days")
    private int level3Days;

    @SerializedName("level7Days")
    private int level7Days;

    @SerializedName("serviceType")
    private String serviceType;

    /**
     * The learning key serves as the source text; toAppInfo is not overridden, so the UsageBean
     * default applies.
     */
    @Override
    public String getSourceText() {
        return learningKey;
    }

    public ColumnValues toColumnValues() {
        ColumnValues values = new AndroidColumnValues();
        values.putString(AppUsageCountCache.Column.LEARNING_KEY.getColName(), learningKey);
        values.putInteger(AppUsageCountCache.Column.LEVEL_3DAYS.getColName(), level3Days);
        values.putInteger(AppUsageCountCache.Column.LEVEL_7DAYS.getColName(), level7Days);
        values.putString(AppUsageCountCache.Column.SERVICE_TYPE.getColName(), serviceType);
        return values;
    }
}
