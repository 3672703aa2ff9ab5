/*
 * Holds a cell ID and a raw, uncorrected GPS point. The point array is cloned on both set and get,
 * so callers never share the stored array, and null passes through as null.
 */
package com.huawei.forecast.bean;

import android.support.annotation.Nullable;

/**
 * 记录基站位置信息
 */
public class LocationBean {
    private int locationCellId;
    private double[] rawGpsPoint;

    /**
     * 获取基站ID
     *
     * @return 基站ID
     */
    public int getLocationCellId() {
        return locationCellId;
    }

    /**
     * 获取纠偏前经纬度
     *
     * @return 纠偏前经纬度
     */
    @Nullable
    public double[] getRawGpsPoint() {
        return rawGpsPoint == null ? null : rawGpsPoint.clone();
    }

    public void setLocationCellId(int locationCellId) {
        this.locationCellId = locationCellId;
    }

    public void setRawGpsPoint(double[] rawGpsPoint) {
        this.rawGpsPoint = rawGpsPoint == null ? null : rawGpsPoint.clone();
    }
}
