/*
 * Reference-counted cache of ability connections keyed by ServiceInfo, with delayed teardown.
 * getService binds on first use or reuses a live connection, then blocks for up to TIMEOUT ms on a
 * future that the ServiceConnection completes with the transformed binder. Each successful
 * getService must be matched by a releaseService. When the count reaches zero, a Recycle task is
 * posted on a private handler thread and disconnects after the package's keep-alive seconds,
 * unless a new getService cancels it first. All state changes on one connection happen under that
 * connection's lock.
 */
package com.huawei.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.ohos.localability.AbilityUtils;
import com.huawei.recsys.HwRecSysApp;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * delayed destroy connection strategy
 */
public class RemoteServiceManager {
    private static final String TAG = "RemoteServiceManager";

    /**
     * Runs Recycle tasks on the service_manager_recycle thread, or on the main looper if that
     * thread yields no looper.
     */
    private final Handler handler;

    private static final RemoteServiceManager INSTANCE = new RemoteServiceManager();

    /**
     * Milliseconds that getService waits for onServiceConnected.
     */
    private static final int TIMEOUT = 5_000;

    // key is service info, value is the connection of bind service
    private final Map<ServiceInfo, ConnectionInfo> connectionInfoMap = new ConcurrentHashMap<>();

    /**
     * Keep-alive seconds used when the package metadata has no delay_unbind_second entry; 10
     * becomes a 10000 ms post delay.
     */
    private static final int DEFAULT_KEEP_ALIVE_TIME = 10;

    private static final long SECOND_TO_MS = 1 * 1000L;

    private static final String DELAY_UNBIND_SECOND_KEY = "delay_unbind_second";

    private RemoteServiceManager() {
        HandlerThread handlerThread = new HandlerThread("service_manager_recycle");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Logger.error(TAG, "failed to create looper thread");
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper);
    }

    /**
     * get service by service info
     * @param context context
     * @param serviceInfo service info
     * @param transform transform instance
     * @param <T> target type
     * @return optional service
     */
    public <T> Optional<T> getService(Context context, ServiceInfo serviceInfo, Function<IBinder, T> transform) {
        if (context == null || serviceInfo == null) {
            Logger.warn(TAG, "invalid parameters");
            return Optional.empty();
        }
        // Empty here means binding failed; in every other case the refCount has already been
        // incremented for this caller.
        Optional<ConnectionInfo<T>> connectionInfoOptional = getConnectionInfo(context, serviceInfo, transform);
        ConnectionInfo<T> connectionInfo = connectionInfoOptional.orElse(null);
        if (connectionInfo == null) {
            return Optional.empty();
        }
        try {
            // For a cached connection whose future is already completed this returns at once; a
            // fresh connection waits for the callback.
            return connectionInfo.future.get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            Logger.warn(TAG, "failed to get service, exceptions is " + ex.toString());
            // Force release drops the map entry and disconnects whatever the refCount is, so the
            // next getService for this ServiceInfo binds again.
            forceReleaseService(connectionInfo);
            return Optional.empty();
        }
    }

    public static RemoteServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * 释放远程服务
     * @param serviceInfo service info
     */
    public void releaseService(ServiceInfo serviceInfo) {
        // A release with no matching entry is tolerated and does nothing.
        ConnectionInfo<Object> connectionInfo = connectionInfoMap.get(serviceInfo);
        if (connectionInfo == null) {
            Logger.info(TAG, "connectionInfo of " + serviceInfo.getPackageName()
                + " is null, maybe the connection has been released or is never established");
            return;
        }
        synchronized (connectionInfo.lock) {
            // Example: two getService calls leave refCount at 2; the first release drops it to 1
            // and returns, and the second reaches 0 and posts the Recycle.
            -- connectionInfo.refCount;
            if (connectionInfo.refCount > 0) {
                return;
            }
            connectionInfo.recycle = new Recycle(connectionInfo);
            Logger.debug(TAG, "post delayed unbind service command of " + serviceInfo.getPackageName() +
                " delayUnbindSeconds is " + connectionInfo.delayUnbindSeconds);
            // postDelayed returns false when the message cannot be queued; the connection is then
            // removed and disconnected at once instead of being left bound.
            if (!handler.postDelayed(connectionInfo.recycle, connectionInfo.delayUnbindSeconds * SECOND_TO_MS)) {
                Logger.info(TAG, serviceInfo.getPackageName() + " failed to postDelayed, recycle immediately");
                connectionInfoMap.remove(connectionInfo.serviceInfo);
                disconnect(connectionInfo.serviceInfo.getPackageName(), connectionInfo.connection);
            }
        }
    }

    /**
     * Clearing recycle as well as removing the callback matters: a Recycle that is already running
     * and waiting for the lock then sees null and returns without disconnecting.
     */
    private <T> void cancelRecycleIfPossible(ConnectionInfo<T> connectionInfo) {
        synchronized (connectionInfo.lock) {
            if (connectionInfo.recycle != null) {
                handler.removeCallbacks(connectionInfo.recycle);
                connectionInfo.recycle = null;
            }
        }
    }

    private <T> void forceReleaseService(ConnectionInfo<T> connectionInfo) {
        synchronized (connectionInfo.lock) {
            connectionInfoMap.remove(connectionInfo.serviceInfo);
            disconnect(connectionInfo.serviceInfo.getPackageName(), connectionInfo.connection);
        }
    }

    private void disconnect(String pkg, ServiceConnection connection) {
        Context context = Optional.of(HwRecSysApp.getInstance().getApplicationContext()).orElse(null);
        if (context == null) {
            return;
        }
        Logger.debug(TAG, "disconnect " + pkg);
        try {
            AbilityUtils.disconnectAbility(context, connection);
        } catch (RuntimeException ex) {
            Logger.error(TAG, "failed to unbind " + pkg + ", caused by " + SensitiveUtil.getMessage(ex));
        }
    }

    /**
     * Delayed teardown task; it disconnects only if the connection still records a pending
     * recycle.
     */
    private class Recycle implements Runnable {
        private ConnectionInfo connectionInfo;

        Recycle(ConnectionInfo connectionInfo) {
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void run() {
            synchronized (connectionInfo.lock) {
                // Null means cancelRecycleIfPossible ran after this task was posted, because the
                // connection was acquired again.
                if (connectionInfo.recycle == null) {
                    return;
                }
                connectionInfoMap.remove(connectionInfo.serviceInfo);
                disconnect(connectionInfo.serviceInfo.getPackageName(), connectionInfo.connection);
            }
        }
    }

    private class ConnectionCallback<T> implements ServiceConnection {
        private final Function<IBinder, T> transform;

        private final CompletableFuture<Optional<T>> future;

        private final ServiceInfo serviceInfo;

        private ConnectionCallback(ServiceInfo serviceInfo, CompletableFuture<Optional<T>> future,
                                   Function<IBinder, T> transform) {
            this.serviceInfo = serviceInfo;
            this.future = future;
            this.transform = transform;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected for " + name.getPackageName());
            // A null result from the transform completes the future with empty, which getService
            // passes straight back to its caller.
            future.complete(Optional.ofNullable(transform.apply(service)));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected for " + name.getPackageName());
            // complete does nothing if the future already holds a service, so it only releases
            // waiters that are still pending; removing the entry makes the next getService rebind.
            future.complete(Optional.empty());
            connectionInfoMap.remove(serviceInfo);
            disconnect(serviceInfo.getPackageName(), this);
        }
    }

    /**
     * Per-ServiceInfo connection state. computeIfAbsent first inserts a placeholder with a null
     * future, which is later replaced in the map by a fully built instance.
     */
    private static class ConnectionInfo<T> {
        private final Object lock = new Object();

        ServiceInfo serviceInfo;

        /**
         * Number of getService callers holding this connection; guarded by lock.
         */
        int refCount;

        int delayUnbindSeconds;

        ConnectionCallback connection;

        CompletableFuture<Optional<T>> future;

        /**
         * Holds the pending Recycle while refCount is zero and teardown is scheduled, otherwise
         * null.
         */
        Runnable recycle;
    }

    private <T> Optional<ConnectionInfo<T>> getConnectionInfo(Context context, ServiceInfo serviceInfo,
                                                              Function<IBinder, T> transform) {
        // connectionInfo must be not null
        ConnectionInfo<T> connectionInfo = connectionInfoMap.computeIfAbsent(serviceInfo, key -> new ConnectionInfo());
        // computeIfAbsent returns the existing entry or inserts a placeholder, so threads racing
        // for the same ServiceInfo take turns on that entry's lock.
        synchronized (connectionInfo.lock) {
            // While this thread waited for the lock, the entry may have been replaced by a built
            // connection or removed by a recycle; retrying re-reads the map so the caller never
            // uses a stale instance.
            if (connectionInfoMap.get(serviceInfo) != connectionInfo) {
                return getConnectionInfo(context, serviceInfo, transform);
            }
            // A null future marks the placeholder, which makes this thread the one that binds.
            if (connectionInfo.future == null) {
                ConnectionInfo<T> value = new ConnectionInfo<>();
                value.serviceInfo = serviceInfo;
                value.future = new CompletableFuture<>();
                value.connection = new ConnectionCallback(serviceInfo, value.future, transform);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // These extras ask the ability framework to install the target on demand and in
                // the background before connecting.
                bundle.putBoolean("ohos.extra.param.key.INSTALL_ON_DEMAND", true);
                bundle.putBoolean("ohos.extra.param.key.INSTALL_WITH_BACKGROUND", true);
                intent.putExtras(bundle);
                intent.setComponent(new ComponentName(serviceInfo.getPackageName(), serviceInfo.getAbilityName()));
                boolean success = false;
                try {
                    success = AbilityUtils.connectAbility(context, intent, value.connection);
                } catch (Exception e) {
                    Logger.error(TAG, "exception in bindService: %s", SensitiveUtil.getMessage(e));
                }

                if (!success) {
                    Logger.error(TAG, "failed to bind " + serviceInfo.getPackageName());
                    return Optional.empty();
                }
                // Keep-alive seconds come from the target package's metadata and are read once for
                // each new connection.
                value.delayUnbindSeconds = SystemSettings.getIntOfMatedataFromPkg(serviceInfo.getPackageName(),
                        DELAY_UNBIND_SECOND_KEY, DEFAULT_KEEP_ALIVE_TIME);
                // Replacing the placeholder makes threads blocked on its lock fail the identity
                // check, retry, and find this built entry.
                connectionInfoMap.put(serviceInfo, value);
                // refCount starts at 1 for this caller.
                ++ value.refCount;
                return Optional.of(value);
            }
            Logger.debug(TAG, "fetch existed remote service of " + serviceInfo.getPackageName());
            cancelRecycleIfPossible(connectionInfo);
            ++ connectionInfo.refCount;
            return Optional.ofNullable(connectionInfo);
        }
    }
}
