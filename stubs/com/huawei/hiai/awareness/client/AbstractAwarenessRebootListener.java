/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service the awareness service starts after it restarts; the reboot type arrives in the start
 * intent under EXTRA_REBOOT_TYPE and is handed to onReboot.
 */
public abstract class AbstractAwarenessRebootListener extends Service {
    public static final String EXTRA_REBOOT_TYPE = "rebootType";

    public abstract void onReboot(int rebootType);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onReboot(intent.getIntExtra(EXTRA_REBOOT_TYPE, 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
