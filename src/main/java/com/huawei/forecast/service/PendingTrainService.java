/*
 * Receives a device-state intent on the IntentService worker thread and copies its screen action,
 * battery status and battery percent into a DeviceStatusBean. It hands that bean to both model
 * training and GPS clustering, and each task decides for itself whether the device qualifies.
 */
package com.huawei.forecast.service;

import android.app.IntentService;
import android.content.Intent;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.forecast.bean.DeviceStatusBean;
import com.huawei.forecast.task.GpsClusterTask;
import com.huawei.forecast.task.ModelTrainingTask;

public class PendingTrainService extends IntentService {
    private static final String TAG = PendingTrainService.class.getSimpleName();

    public PendingTrainService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Logger.debug(TAG, "intent is null, train failed");
            return;
        } else {
            Logger.debug(TAG, intent.getStringExtra("SCREEN_STATUS"));
            Logger.debug(TAG, String.valueOf(intent.getIntExtra("BATTERY_STATUS", 0)));
            Logger.debug(TAG, String.valueOf(intent.getDoubleExtra("BATTERY_PERCENT", 0D)));
        }
        DeviceStatusBean deviceStatus = new DeviceStatusBean();
        // Missing extras default to 0, and screen status to null, which the tasks treat as not
        // screen-off.
        deviceStatus.setScreenStatus(intent.getStringExtra("SCREEN_STATUS"));
        deviceStatus.setBatteryStatus(intent.getIntExtra("BATTERY_STATUS", 0));
        deviceStatus.setBatteryPercent(intent.getDoubleExtra("BATTERY_PERCENT", 0D));

        // Both tasks share one executor and the same bean; submission returns at once, so the
        // service does not wait for training.
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(new ModelTrainingTask(deviceStatus));
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(new GpsClusterTask(deviceStatus));
    }
}
