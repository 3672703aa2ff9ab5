/*
 * Static holder for the Application and FeatureOperate used across the forecast module. Both
 * getters return null until init or setApplication has run.
 */
package com.huawei.forecast;

import android.app.Application;
import android.support.annotation.NonNull;

import com.huawei.forecast.feature.FeatureOperate;

public class InstanceWrapper {
    private static Application application;
    private static FeatureOperate featureOperate;

    private InstanceWrapper() {
    }

    public static Application getApplication() {
        return application;
    }

    public static FeatureOperate getFeatureOperate() {
        return featureOperate;
    }

    /**
     * Only the first application passed here is kept, but featureOperate is replaced on every
     * call. setApplication, by contrast, always overwrites the application.
     */
    public static void init(@NonNull Application application, @NonNull FeatureOperate featureOperate) {
        // keep the first application that was set
        if (null == InstanceWrapper.application) {
            InstanceWrapper.application = application;
        }

        InstanceWrapper.featureOperate = featureOperate;
    }

    public static void setApplication(@NonNull Application application) {
        InstanceWrapper.application = application;
    }
}
