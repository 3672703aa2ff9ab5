/*
 * Runs GPS training for every registered scene when the device is idle enough: screen off and
 * either charging or battery at or above 0.8. A static flag lets only one instance run at a time.
 * The attempt's timestamp goes to the "forecast" preferences whether or not any scene trained.
 */
package com.huawei.forecast.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.huawei.common.util.Logger;
import com.huawei.forecast.Global;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.forecast.Scene;
import com.huawei.forecast.bean.DeviceStatusBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpsClusterTask implements Runnable {
    private static final String TAG = GpsClusterTask.class.getSimpleName();
    /**
     * Shared by all instances; cleared in finally so an exception in the loop cannot leave it set.
     */
    private static AtomicBoolean isTraining = new AtomicBoolean(false);
    private static final String SPS_TIMESTAMP_KEY = "last_gps_train_timestamp";
    private DeviceStatusBean deviceStatus;

    /**
     * Compared to getBatteryPercent directly, so the percent is a fraction: 0.8 passes, 0.79 does
     * not.
     */
    private static final double BATTERY_LIMIT = 0.8D;

    public GpsClusterTask() {
    }

    public GpsClusterTask(DeviceStatusBean deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    // 设备是否符合条件，息屏 && （充电 || 电量 >= 80%）
    private boolean isMatchTrainCondition() {
        // Reads deviceStatus, so the task must be built with the bean constructor.
        boolean isScreenOff = deviceStatus.getScreenStatus() != null && deviceStatus.getScreenStatus().equals("android.intent.action.SCREEN_OFF");
        boolean isOnCharging = deviceStatus.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isBatteryEnough = Double.compare(deviceStatus.getBatteryPercent(), BATTERY_LIMIT) >= 0;
        return isScreenOff && (isOnCharging || isBatteryEnough);
    }

    @Override
    public void run() {
        Logger.info(TAG, "gps cluster task start...");
        if (isTraining.getAndSet(true)) {
            Logger.info(TAG, "there is a gps cluster task is running...");
            return;
        }

        try {
            Context context = InstanceWrapper.getApplication().getApplicationContext();
            SharedPreferences sps = context.getSharedPreferences("forecast", Context.MODE_PRIVATE);

            List<Scene> scenes = new ArrayList<>(Global.scenes.values());
            // Scenes are not null-checked and exceptions are not caught here; the finally block
            // still clears isTraining.
            for (Scene scene : scenes) {
                // The condition does not depend on the scene, so it has the same result on every
                // iteration.
                if (isMatchTrainCondition()) {
                    // train
                    scene.trainGps();
                }
            }
            // Written even when the condition failed and nothing trained.
            sps.edit().putLong(SPS_TIMESTAMP_KEY, System.currentTimeMillis()).apply();
        } finally {
            isTraining.set(false);
        }
        Logger.info(TAG, "gps cluster task end...");
    }
}
