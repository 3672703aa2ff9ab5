/*
 * Holds usage statistics for one package over an interval of days. It is built through the Lombok
 * builder and mapped to JSON by Gson, and it turns into either an AppInfo keyed by package name or
 * a ColumnValues row for the AppStatRecordCache table.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.AppStatRecordCache;
import com.huawei.recommendsystem.entity.AppInfo;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class AppStatRecordBean{
    @SerializedName("intervalDays")
    private int intervalDays;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("count")
    private int count;

    @SerializedName("duration")
    private long duration;

    @SerializedName("usedDays")
    private int usedDays;

    /**
     * Unlike the mostly-used bean, no uid is set here, and the interval, count, duration and used
     * days are all dropped.
     */
    public AppInfo toAppInfo(){
        return AppInfo.builder().key(packageName).packageName(packageName).build();
    }

    /**
     * Puts all five fields under AppStatRecordCache.Column names, keeping the duration as a long.
     */
    public ColumnValues toColumnValues(){
        ColumnValues values = new AndroidColumnValues();
        values.putInteger(AppStatRecordCache.Column.INTERVAL_DAYS.getColName(), intervalDays);
        values.putString(AppStatRecordCache.Column.PACKAGE_NAME.getColName(), packageName);
        values.putInteger(AppStatRecordCache.Column.COUNT.getColName(), count);
        values.putLong(AppStatRecordCache.Column.DURATION.getColName(), duration);
        values.putInteger(AppStatRecordCache.Column.USED_DAYS.getColName(), usedDays);
        return values;
    }
}
