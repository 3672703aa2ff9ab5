/*
 * Runs the upgrade variants of model and GPS training for every registered scene, with no screen,
 * battery or hour checks, then stamps both last-training timestamps in the "forecast" preferences.
 * A static flag lets only one run of this class proceed at a time; it is separate from the flags
 * of the other training tasks.
 */
package com.huawei.forecast.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.common.util.Logger;
import com.huawei.forecast.Global;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.forecast.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FirstBootModelTrainingTask implements Runnable {
    private static final String TAG = "FirstBootModelTrainingTask";

    private static final AtomicBoolean IS_TRAINING = new AtomicBoolean(false);
    private static final String SPS_GPS_TIMESTAMP_KEY = "last_gps_train_timestamp";

    @Override
    public void run() {
        Logger.info(TAG, "upgrade scene model training task start...");
        // getAndSet claims the flag atomically, so a concurrent second run returns at once.
        if (IS_TRAINING.getAndSet(true)) {
            Logger.warn(TAG, "there is a model training task is running...");
            return;
        }

        Context context = InstanceWrapper.getApplication().getApplicationContext();
        SharedPreferences sps = context.getSharedPreferences("forecast", Context.MODE_PRIVATE);

        // Works on a snapshot of the registry's scenes.
        List<Scene> scenes = new ArrayList<>(Global.scenes.values());
        for (Scene scene : scenes) {
            if (scene == null) {
                continue;
            }
            // One try covers both steps, so if the model upgrade throws, that scene's GPS upgrade
            // is skipped while later scenes still run.
            try {
                scene.upgradeModelTraining();
                scene.upgradeGpsTraining();
            } catch (Exception e) {
                Logger.error(TAG, "Exception in run");
            }
        }
        // These keys match those written by ModelTrainingTask and GpsClusterTask, so this run
        // counts as both kinds of training.
        sps.edit().putLong("last_model_train_timestamp", System.currentTimeMillis()).apply();
        sps.edit().putLong(SPS_GPS_TIMESTAMP_KEY, System.currentTimeMillis()).apply();

        IS_TRAINING.set(false);
        Logger.info(TAG, "upgrade scene model training task end...");
    }
}
