/*
 * Holds one frequently used entry (label, bucket, bundle, module and ability names plus a use
 * count) as a mutable value object. Lombok generates its getters, setters, builder, equality and
 * string form, and Gson reads and writes it under the serialized field names. toColumnValues
 * copies every field into a column-value map keyed by the column names FaMostlyUsedCache defines,
 * so a row built from it follows that cache's column layout.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.FaMostlyUsedCache;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Frequently used FA entry, including the label name, bucket name, bundle name, module name, ability name, and frequency.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class FaMostlyUsedBean {
    /**
     * 标签名
     */
    @SerializedName("labelName")
    private String labelName;

    /**
     * 桶名称
     */
    @SerializedName("bucketName")
    private String bucketName;

    /**
     * bundle名称
     */
    @SerializedName("bundleName")
    private String bundleName;

    /**
     * 模块名称
     */
    @SerializedName("moduleName")
    private String moduleName;

    /**
     * 能力名称
     */
    @SerializedName("abilityName")
    private String abilityName;

    /**
     * 频次
     */
    @SerializedName("frequency")
    private int frequency;

    /**
     * 转换成 ColumnValues
     *
     * @return ColumnValues
     */
    public ColumnValues toColumnValues() {
        // Each call builds a new map, so changing one result leaves the bean and other results
        // untouched.
        ColumnValues cv = new AndroidColumnValues();
        cv.putString(FaMostlyUsedCache.Column.LABEL_NAME.getColName(), this.labelName);
        cv.putString(FaMostlyUsedCache.Column.BUCKET_NAME.getColName(), this.bucketName);
        cv.putString(FaMostlyUsedCache.Column.BUNDLE_NAME.getColName(), this.bundleName);
        cv.putString(FaMostlyUsedCache.Column.MODULE_NAME.getColName(), this.moduleName);
        cv.putString(FaMostlyUsedCache.Column.ABILITY_NAME.getColName(), this.abilityName);
        // A builder that never sets frequency leaves it at 0, so the stored count is 0 rather than
        // absent.
        cv.putInteger(FaMostlyUsedCache.Column.FREQUENCY.getColName(), this.frequency);
        return cv;
    }
}
