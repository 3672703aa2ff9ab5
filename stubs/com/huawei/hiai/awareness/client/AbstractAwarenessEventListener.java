/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service the awareness service starts when a fence registered with its name fires; the fired
 * fence arrives in the start intent and is handed to onFenceTrigger.
 */
public abstract class AbstractAwarenessEventListener extends Service {
    public abstract void onFenceTrigger(AwarenessFence awarenessFence);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AwarenessFence fence = AwarenessFence.parseFrom(intent);
        if (fence != null) {
            onFenceTrigger(fence);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
