package com.huawei.forecast.feature;

import com.huawei.forecast.GpsCluster;

/**
 * 特征记录
 */

public interface FeatureOperate {
    /**
     * 创建新特征
     * @param gpsCluster gps聚类
     */
    BasicFeature createFeature(GpsCluster gpsCluster);

    /**
     * 在指定时间点创建新特征
     * @param time 时间
     * @param mGpsCluster gps聚类
     */
    BasicFeature createFeatureAt(long time, GpsCluster mGpsCluster);
}
