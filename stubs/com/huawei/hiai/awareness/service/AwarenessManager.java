/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service). The device's
 * awareness service is not rebuilt: this manager connects at once and acknowledges each
 * registration through its callback with RequestResult.SUCCESS. No sensing runs here, so fences
 * never fire and getCurrentAwareness has no data (null).
 */
package com.huawei.hiai.awareness.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

/**
 * Connects to the awareness service and registers fences with it. The register methods are
 * looked up by name, so each kind of fence has its own method.
 */
public class AwarenessManager {
    private static final String TAG = "AwarenessManager";
    private static final String API_VERSION = "1.0";

    private volatile boolean isConnected;

    public AwarenessManager(Context context) {
    }

    /**
     * The stub calls onServiceConnected on the caller's thread before connectService returns,
     * whereas a real service binding reports the connection later. Code that expects the callback
     * to arrive afterwards runs it during this call here.
     */
    public boolean connectService(AwarenessServiceConnection connection) {
        if (connection == null) {
            return false;
        }
        isConnected = true;
        connection.onServiceConnected();
        return true;
    }

    public String getAwarenessApiVersion() {
        return isConnected ? API_VERSION : null;
    }

    /**
     * The current state of one kind of awareness; null, as the stand-in senses nothing.
     */
    public RequestResult getCurrentAwareness(int type) {
        return null;
    }

    /**
     * The stub keeps no record of registrations, so unregistering any non-null fence while
     * connected is acknowledged with SUCCESS, just like a registration.
     */
    public boolean unRegisterFence(IRequestCallBack callback, AwarenessFence fence, PendingIntent pendingIntent) {
        if (!isConnected || fence == null) {
            return false;
        }
        return acknowledge(callback, fence);
    }

    public boolean registerAppUseTotalTimeFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerDeviceUseTotalTimeFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerLocationFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerOneAppContinuousUseTimeFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerScreenUnlockFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerScreenUnlockTotalNumberFence(IRequestCallBack callback, AwarenessFence fence,
        PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerTimeFence(IRequestCallBack callback, AwarenessFence fence, PendingIntent pendingIntent) {
        return register(callback, fence);
    }

    public boolean registerAppLifeChangeFence(IRequestCallBack callback, ExtendAwarenessFence fence,
        PendingIntent pendingIntent, Intent intent) {
        return register(callback, fence);
    }

    public boolean registerMapInfoReportFence(IRequestCallBack callback, ExtendAwarenessFence fence,
        PendingIntent pendingIntent, Intent intent) {
        return register(callback, fence);
    }

    public boolean registerDatabaseMonitorFence(IRequestCallBack callback, ExtendAwarenessFence fence,
        PendingIntent pendingIntent, Intent intent) {
        return register(callback, fence);
    }

    public boolean registerBroadcastEventFence(IRequestCallBack callback, ExtendAwarenessFence fence,
        PendingIntent pendingIntent, Intent intent) {
        return register(callback, fence);
    }

    public boolean registerAwarenessFence(IRequestCallBack callback, ExtendAwarenessFence fence,
        PendingIntent pendingIntent, Intent intent) {
        return register(callback, fence);
    }

    /**
     * Every register method ignores its PendingIntent and Intent arguments, so nothing is ever
     * sent through them.
     */
    private boolean register(IRequestCallBack callback, AwarenessFence fence) {
        if (!isConnected || fence == null) {
            return false;
        }
        return acknowledge(callback, fence);
    }

    private static boolean acknowledge(IRequestCallBack callback, AwarenessFence fence) {
        if (callback == null) {
            return true;
        }
        try {
            callback.onRequestResult(new RequestResult(fence.getRegisterTopKey(), RequestResult.SUCCESS, ""));
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "callback failed");
            return false;
        }
    }
}
