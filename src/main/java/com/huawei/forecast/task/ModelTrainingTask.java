/*
 * Trains each registered scene's model when both the device state and the scene's algorithm allow
 * it. The device check uses the bean captured at construction: screen off, and either charging or
 * battery at 0.3 or more. Algorithm 0 may train at any hour, algorithms 1 to 4 only during hours 0
 * to 6, and any other algorithm never. A static flag keeps runs of this class from overlapping,
 * and "last_model_train_timestamp" is stamped after every run that gets past the flag.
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
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModelTrainingTask implements Runnable {
    private static final String TAG = ModelTrainingTask.class.getSimpleName();
    /**
     * Claimed with getAndSet at the start of run and cleared at its end.
     */
    private static final AtomicBoolean IS_TRAINING = new AtomicBoolean(false);

    /**
     * Battery percent is compared as a fraction, so 0.3 means 30%.
     */
    private static final double BATTERY_LIMIT = 0.3D;
    private static final int TRAINING_START_HOUR = 0;
    private static final int TRAINING_END_HOUR = 6;

    private DeviceStatusBean deviceStatus;

    public ModelTrainingTask() {
    }

    public ModelTrainingTask(DeviceStatusBean deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    // 算法是否允许在这个时间段内训练
    private boolean algorithmAllowTrain(int algorithm) {
        boolean tag = true;
        switch (algorithm) {
            case 0:
                tag = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // 0 - 6
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                tag = hour >= TRAINING_START_HOUR && hour <= TRAINING_END_HOUR;
                break;
            default:
                tag = false;
                break;
        }
        Logger.info(TAG, "isAllowTrain algorithm " + algorithm + " isAllowTrain " + tag);
        return tag;
    }

    // 设备是否符合条件，息屏 && （充电 || 电量 >= 30%） && 算法允许训练
    private boolean isMatchTrainCondition(int algorithm) {
        boolean isScreenOff = deviceStatus.getScreenStatus() != null && deviceStatus.getScreenStatus().equals("android.intent.action.SCREEN_OFF");
        boolean isOnCharging = deviceStatus.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isBatteryEnough = Double.compare(deviceStatus.getBatteryPercent(), BATTERY_LIMIT) >= 0;
        // Evaluated even when the device checks already fail, so the algorithm's decision is
        // logged for every scene.
        boolean isAllowTrain = algorithmAllowTrain(algorithm);

        return (isScreenOff && (isOnCharging || isBatteryEnough)) && isAllowTrain;
    }

    @Override
    public void run() {
        Logger.info(TAG, "model training task start...");
        if (IS_TRAINING.getAndSet(true)) {
            Logger.warn(TAG, "there is a model training task is running...");
            return;
        }

        Context context = InstanceWrapper.getApplication().getApplicationContext();
        SharedPreferences sps = context.getSharedPreferences("forecast", Context.MODE_PRIVATE);

        List<Scene> scenes = new ArrayList<>(Global.scenes.values());
        for (Scene scene : scenes) {
            if (scene == null) {
                continue;
            }
            // Each scene is tried on its own; an exception is logged and the loop moves to the
            // next scene.
            try {
                if (isMatchTrainCondition(scene.getAlgorithm())) {
                    // train
                    scene.trainModel();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception in run");
            }
        }
        // Stamped even if no scene met the conditions.
        sps.edit().putLong("last_model_train_timestamp", System.currentTimeMillis()).apply();

        IS_TRAINING.set(false);
        Logger.info(TAG, "model training task end...");
    }
}
