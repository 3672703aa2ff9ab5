/*
 * Gives every bind the same binder, which is created on the first bind.
 */
package com.huawei.tempservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.common.util.Logger;

/**
 * The bound service of the temp task process; its binder is {@link TempTaskServiceImpl}.
 */
public class TempTaskService extends Service {
    private static final String TAG = "TempTaskService";

    private TempTaskServiceImpl binder;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "temp task service is bound");
        // The lock makes concurrent first binds share one instance rather than each creating its
        // own binder.
        synchronized (this) {
            if (binder == null) {
                binder = new TempTaskServiceImpl();
            }
            return binder;
        }
    }
}
