/*
 * Delivers notifications to outside services of three kinds. Each kind has its own static map of
 * connections keyed by "package/name", so repeat notifications reuse one connection and all
 * NotifyService instances share them. The Z and fused paths get or create a connection object,
 * make it bind and wait, then hand the message on; both steps must succeed. The A path binds here
 * under a lock and arms a delayed unbind with DelayUnbindHelper. It then waits up to one second
 * for the listener that ListenerConnection publishes through a CompletableFuture once the service
 * connects.
 */
package com.huawei.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Notifies decision results to the subscribing services: HarmonyOS abilities (Z side), fused SDK
 * services and Android services (A side, through SubscribeDecisionListener). Connections are kept
 * per service, and each connection unbinds itself after a while.
 */
public class NotifyService {
    private static final String TAG = "NotifyService";

    /**
     * Milliseconds that onNotifyToA waits for the service to connect before giving up.
     */
    private static final int WAIT_SERVICE_TIME = 1000;

    private static final Map<String, ServiceConnectionToZ> Z_CONNECTIONS = new ConcurrentHashMap<>();

    private static final Map<String, ServiceConnectionFused> FUSED_CONNECTIONS = new ConcurrentHashMap<>();

    private static final Map<String, ListenerConnection> A_CONNECTIONS = new ConcurrentHashMap<>();

    /**
     * Notifies an ability through IDecisionReceiver.
     *
     * @param context context
     * @param packageName package of the ability
     * @param abilityName ability name
     * @param notifyKey notify key
     * @param message message
     * @return true when the ability took the message
     */
    public boolean onNotifyToZ(Context context, String packageName, String abilityName, String notifyKey,
        String message) {
        // computeIfAbsent on a ConcurrentHashMap creates at most one connection object per
        // package/ability pair, even under concurrent calls.
        ServiceConnectionToZ connection =
            Z_CONNECTIONS.computeIfAbsent(packageName + "/" + abilityName, key -> new ServiceConnectionToZ());
        // Short-circuit: onNotify runs only after getService has reported the service ready.
        return connection.getService(context, packageName, abilityName) && connection.onNotify(notifyKey, message);
    }

    /**
     * Notifies a fused SDK service through IBaseSdkListener.
     *
     * @param context context
     * @param packageName package of the service
     * @param serviceName service class name
     * @param notifyType notify type
     * @param message message
     * @return true when the service took the message
     */
    public boolean onNotifyFused(Context context, String packageName, String serviceName, String notifyType,
        String message) {
        ServiceConnectionFused connection =
            FUSED_CONNECTIONS.computeIfAbsent(packageName + "/" + serviceName, key -> new ServiceConnectionFused());
        return connection.getService(context, packageName, serviceName) && connection.onNotify(notifyType, message);
    }

    /**
     * Notifies an Android service through SubscribeDecisionListener; the service is unbound once
     * the package's delay has passed after the last notification.
     *
     * @param context context
     * @param packageName package of the service
     * @param serviceName service class name
     * @param notifyKey notify key
     * @param message message
     * @return true when the service took the message
     */
    public boolean onNotifyToA(Context context, String packageName, String serviceName, String notifyKey,
        Map message) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            Logger.warn(TAG, "context or packageName or serviceName is empty");
            return false;
        }
        String key = packageName + "/" + serviceName;
        ListenerConnection connection;
        // The whole check-bind-put sequence is locked so that two callers can't bind the same
        // service twice; the concurrent map alone would not make it atomic.
        synchronized (A_CONNECTIONS) {
            connection = A_CONNECTIONS.get(key);
            if (connection == null) {
                connection = new ListenerConnection();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, serviceName));
                try {
                    // A false return stores nothing, so the next call tries to bind again.
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        Logger.warn(TAG, "bind %s failed", packageName);
                        return false;
                    }
                } catch (SecurityException e) {
                    Logger.error(TAG, "SecurityException in bindService");
                    return false;
                }
                // Stored only after a successful bind, so every entry in the map is a bound
                // connection.
                A_CONNECTIONS.put(key, connection);
            }
        }
        // the connection is kept for the next notifications and unbound once the package's delay has passed
        // after the last one
        ListenerConnection bound = connection;
        DelayUnbindHelper.getInstance().delayUnbind(packageName, () -> {
            // remove(key, bound) deletes the entry only while it is still this exact connection,
            // so a newer connection under the same key is left alone.
            A_CONNECTIONS.remove(key, bound);
            unbind(context, bound);
        });
        try {
            // Blocks the calling thread for up to 1000 ms. Once the service has connected the
            // future is already complete, so later calls return at once.
            SubscribeDecisionListener listener = connection.future.get(WAIT_SERVICE_TIME, TimeUnit.MILLISECONDS);
            // A null listener means the service disconnected while the caller was waiting, because
            // onServiceDisconnected completes the future with null.
            if (listener == null) {
                return false;
            }
            listener.onNotify(notifyKey, message);
            return true;
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "wait timeout.");
        } catch (Exception e) {
            Logger.error(TAG, "Exception in onNotifyToA: %s", SensitiveUtil.getMessage(e));
        }
        return false;
    }

    /**
     * Swallows the IllegalArgumentException that unbindService throws for a connection that is no
     * longer bound.
     */
    private static void unbind(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "IllegalArgumentException in unbind");
        }
    }

    private static class ListenerConnection implements ServiceConnection {
        /**
         * Volatile because the binder callbacks replace the future while onNotifyToA may read it
         * from another thread.
         */
        private volatile CompletableFuture<SubscribeDecisionListener> future = new CompletableFuture<>();

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SubscribeDecisionListener listener = SubscribeDecisionListener.Stub.asInterface(service);
            // On a reconnect the old future is already complete and ignores the new value, so a
            // fresh completed future carrying the new listener replaces it.
            if (!future.complete(listener)) {
                future = CompletableFuture.completedFuture(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Waiters get null at once instead of timing out; the fresh empty future then waits
            // for a reconnect.
            future.complete(null);
            future = new CompletableFuture<>();
        }
    }
}
