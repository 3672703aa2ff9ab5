/*
 * Listens to the default orientation sensor only to learn its accuracy. Accuracy values arrive
 * through onAccuracyChanged, which stores the value and releases a permit on a fair semaphore.
 * getAccuracySyn waits up to 200 ms for a permit and then returns whatever value is stored, or -1
 * if no callback has come yet. Call registerListener before reading, or every read waits out the
 * full timeout.
 */
package com.huawei.common.awareness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * sensor listener
 *
 */
@DecisionflowImportable
public class Magnetometer implements SensorEventListener {
    private static final String TAG = "Magnetometer";
    /**
     * Timeout in milliseconds for getAccuracySyn.
     */
    private static final int TIME_OUT = 200;
    /**
     * Starts with zero permits, so the first read waits for a callback, and unread callbacks add
     * up; for example, three callbacks with no reads let the next three reads return at once.
     */
    private final Semaphore logicLock = new Semaphore(0, true);
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * -1 until the first accuracy callback arrives.
     */
    private int accuracy = -1;

    @DecisionflowImportable
    public Magnetometer() {
        Object objSensorManager =
                HwRecSysApp.getInstance().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (objSensorManager instanceof SensorManager) {
            this.sensorManager = (SensorManager) objSensorManager;
        }
        if (sensorManager != null) {
            // Asks for the orientation sensor type, and the result may be null on a device without
            // that sensor.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
    }

    private void lock() {
        Logger.debug(TAG, "lock");
        try {
            // A timeout and an interrupt both only log, so the caller goes on without a fresh
            // value.
            if (logicLock.tryAcquire(TIME_OUT, TimeUnit.MILLISECONDS)) {
                Logger.debug(TAG, "lock successful");
            }
        } catch (InterruptedException e) {
            Logger.debug(TAG, "lock fail");
        }
    }

    private void unLock() {
        Logger.debug(TAG, "unLock");
        logicLock.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        setAccuracy(accuracy);
    }

    /**
     * Get accuracy synchronized
     *
     * @return accuracy
     */
    public int getAccuracySyn() {
        lock();
        // Returned even after a timeout, so the value may be older than the wait or still be -1.
        return accuracy;
    }

    /**
     * Register Listener
     *
     */
    public void registerListener() {
        Logger.debug(TAG, "registerListener");
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
        // Releasing after the write means a reader that takes this permit sees the new value.
        unLock();
    }

    public void unRegisterListener() {
        Logger.debug(TAG, "unRegisterListener");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
