/*
 * Android service whose start requests trigger the wearable channel binding. Binding clients get
 * an empty local Binder, and destroying the service calls MemoryManager.releaseMemory.
 */
package com.huawei.agent.iconnect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.common.MemoryManager;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

/**
 * IconnectService
 *
 */
public class IconnectService extends Service {
    private static final String TAG = "IConnectService";

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind.");
        // 不需要跨进程，直接返回一个空的binder
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MemoryManager.releaseMemory();
        Logger.debug(TAG, "onDestroy.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand.");
        // Binding is tried only below version 400 and while the headset profile is connected.
        // Iconnect.init also returns early when already bound, so repeated start requests do not
        // bind twice.
        if (HwRecSysApp.getInstance().getHarmonyVersionNumber() < 400 && Iconnect.isHeadsetConnected()) {
            // iconnect init
            Iconnect.init();
        }
        // START_STICKY asks the system to recreate the service after it is killed. That calls
        // onStartCommand again and repeats the binding check.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
