/*
 * Builds the feature record for a moment in time; the only thing filled in is the timestamp.
 * createFeature passes the current clock to createFeatureAt, and the GpsCluster argument is never
 * read.
 */
package com.huawei.forecast.feature;

import com.huawei.forecast.GpsCluster;

/**
 * The FeatureOperate of the app. The device keeps no history of its states, so a feature holds what
 * is known for any moment, the time; training rows and the current feature are made alike.
 */
public class BasicFeatureOperate implements FeatureOperate {
    @Override
    public BasicFeature createFeature(GpsCluster gpsCluster) {
        // Delegating means a live feature and a training row built for a past time differ only in
        // the timestamp.
        return createFeatureAt(System.currentTimeMillis(), gpsCluster);
    }

    @Override
    public BasicFeature createFeatureAt(long time, GpsCluster mGpsCluster) {
        BasicFeature feature = new BasicFeature();
        // The cluster parameter is ignored, so a null cluster still yields a valid feature.
        feature.setTimestamp(time);
        return feature;
    }
}
