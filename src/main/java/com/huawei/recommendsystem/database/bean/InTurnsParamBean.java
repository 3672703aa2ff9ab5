/*
 * Holds one in-turns parameter record (A/B test strategy, source, priority and weight) as a value
 * with getters and a builder but no setters, so fields are fixed once built. toColumnValues maps
 * it onto the columns InTurnsParamCache defines, writing the strategy and source as strings and
 * the priority and weight as integers.
 */
package com.huawei.recommendsystem.database.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.recommendsystem.database.InTurnsParamCache;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * In-turns parameter entity, contains the A/B test strategy, source, priority and weight
 */
@Getter
@ToString
@EqualsAndHashCode
@Builder
public class InTurnsParamBean {
    /**
     * A/B test strategy name
     */
    @SerializedName("abTestStrategy")
    private String abTestStrategy;

    /**
     * Source information
     */
    @SerializedName("source")
    private String source;

    /**
     * Priority
     */
    @SerializedName("priority")
    private int priority;

    /**
     * Weight
     */
    @SerializedName("weight")
    private int weight;

    /**
     * 转换成 ColumnValues
     *
     * @return ColumnValues
     */
    public ColumnValues toColumnValues() {
        // A fresh map per call keeps each row independent of earlier conversions.
        ColumnValues cv = new AndroidColumnValues();
        cv.putString(InTurnsParamCache.Column.AB_TEST_STRATEGY.getColName(), this.abTestStrategy);
        cv.putString(InTurnsParamCache.Column.SOURCE.getColName(), this.source);
        // Priority and weight are primitives, so any the builder omits are written as 0.
        cv.putInteger(InTurnsParamCache.Column.PRIORITY.getColName(), this.priority);
        cv.putInteger(InTurnsParamCache.Column.WEIGHT.getColName(), this.weight);
        return cv;
    }
}
