/*
 * Holds one row about a frequently used app. The row is built through the Lombok builder and read
 * or written as JSON by Gson under keys equal to the field names. It converts into an AppInfo for
 * the recommendation side or into a ColumnValues row for the AppMostlyUsedCache table, and @Data
 * adds getters, setters, equals, hashCode and toString.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.AppMostlyUsedCache;
import com.huawei.recommendsystem.entity.AppInfo;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class AppMostlyUsedBean{
    @SerializedName("labelName")
    private String labelName;

    @SerializedName("bucketName")
    private String bucketName;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("uid")
    private int uid;

    @SerializedName("count")
    private int count;

    @SerializedName("duration")
    private long duration;

    /**
     * Uses the package name as both key and package name and keeps the uid; the label, bucket,
     * count and duration are not carried over.
     */
    public AppInfo toAppInfo(){
        return AppInfo.builder().key(packageName).packageName(packageName).uid(uid).build();
    }

    /**
     * Writes each field under its column name from AppMostlyUsedCache.Column, so a field and its
     * column must change together.
     */
    public ColumnValues toColumnValues(){
        ColumnValues values = new AndroidColumnValues();
        values.putString(AppMostlyUsedCache.Column.LABEL_NAME.getColName(), labelName);
        values.putString(AppMostlyUsedCache.Column.BUCKET_NAME.getColName(), bucketName);
        values.putString(AppMostlyUsedCache.Column.PACKAGE_NAME.getColName(), packageName);
        values.putInteger(AppMostlyUsedCache.Column.UID.getColName(), uid);
        values.putInteger(AppMostlyUsedCache.Column.COUNT.getColName(), count);
        values.putLong(AppMostlyUsedCache.Column.DURATION.getColName(), duration);
        return values;
    }
}
