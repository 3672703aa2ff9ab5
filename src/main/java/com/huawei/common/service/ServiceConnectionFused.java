/*
 * Fused-SDK connection that binds a client service, waits synchronously for its IBaseSdkListener
 * binder, and forwards string notifications to it. getService starts a bind when the service is
 * neither connected nor binding, then blocks in waitServiceReady on a future that the
 * ServiceConnection completes on connect or disconnect. Every successful connect also schedules
 * unBindService one minute later on the Decisionflow handler, so the first getService after that
 * rebinds. Asynchronous notification always returns false.
 */
package com.huawei.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.ability.basesdk.IBaseSdkListener;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.schedule.Scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * service connection for fused sdk
 *
 */
public class ServiceConnectionFused extends RemoteServiceConnection {
    private static final String TAG = "ServiceConnectionFused";

    /**
     * Non-null means connected; it is volatile because connection callbacks write it while callers
     * of getService and onNotify read it.
     */
    private volatile IBaseSdkListener baseSdkListener;

    private static final int WAIT_SERVICE_TIME = 1000;

    /**
     * Replaced on each getService call; the callbacks complete whichever instance is current at
     * that moment.
     */
    private CompletableFuture<Object> future;

    /**
     * True from a successful bindService call until a connect, a disconnect or a failed wait
     * clears it; it stops concurrent getService calls from binding twice.
     */
    private volatile boolean isProcessBinding = false;

    private Context mContext;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.info(TAG, "onServiceConnected");
            baseSdkListener = IBaseSdkListener.Stub.asInterface(iBinder);
            if (future != null) {
                future.complete("");
            }
            isProcessBinding = false;
            // unbind again one minute after connecting
            Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(), () -> {
                // Runs 60000 ms (TimeUnit.MINUTES.toMillis(1)) after the connect, whether or not
                // the listener has been used.
                unBindService();
            }, TimeUnit.MINUTES.toMillis(1));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(TAG, "onServiceDisconnected");
            baseSdkListener = null;
            // Completing the future on disconnect wakes a waiter at once; the waiter then finds a
            // null listener and returns false.
            if (future != null) {
                future.complete("");
            }
            isProcessBinding = false;
        }
    };

    private Intent getIntentBySerName(String packageName, String serviceName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(packageName, serviceName));
        return serviceIntent;
    }

    @Override
    void bindService(String packageName, @Nullable String serviceName) {
        Logger.info(TAG, "bindService");
        if (baseSdkListener != null) {
            Logger.debug(TAG, "it is already bind");
            return;
        }
        try {
            Logger.info(TAG, "start bind...");
            Intent serIntent = getIntentBySerName(packageName, serviceName);
            // The flag is set only when bindService returns true. Otherwise waitServiceReady
            // times out and returns false.
            boolean result = mContext.bindService(serIntent, connection, mContext.BIND_AUTO_CREATE);
            isProcessBinding = result;
            Logger.info(TAG, "bind result is %s", result);
        } catch (SecurityException ex) {
            Logger.error(TAG, "SecurityException in bindService");
        }
    }

    @Override
    boolean getService(Context context, String packageName, @Nullable String serviceName) {
        Logger.info(TAG, "getService");
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            Logger.warn(TAG, "context or packageName or serviceName is empty");
            return false;
        }
        future = new CompletableFuture<>();
        this.mContext = context;
        // There are three cases: with nothing bound or pending it starts a bind and waits; with a
        // live listener it returns true at once; with a bind already in progress it just waits up
        // to WAIT_SERVICE_TIME for it.
        if (baseSdkListener == null && !isProcessBinding) {
            bindService(packageName, serviceName);
            return waitServiceReady();
        } else if (baseSdkListener != null) {
            return true;
        } else {
            return waitServiceReady();
        }
    }

    @Override
    boolean notifyAsyn(Context context, String packageName, String serviceName, String handlerId,
        String message) {
        Logger.error(TAG, "not support this operation");
        return false;
    }

    @Override
    boolean onNotify(String notifyType, Object message) {
        Logger.info(TAG, "onNotify");
        if (baseSdkListener == null || message == null) {
            Logger.warn(TAG, "service do not bind or parm is invalid");
            return false;
        }
        // Only String payloads are forwarded, because the listener's onNotify takes a String.
        if (!(message instanceof String)) {
            Logger.warn(TAG, "message is not string type");
            return false;
        }
        try {
            baseSdkListener.onNotify((String) message);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in onNotifyFused:%s", SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    @Override
    void unBindService() {
        Logger.info(TAG, "unBindService");
        if (mContext != null) {
            try {
                // If unbindService throws IllegalArgumentException, this path returns early and
                // leaves baseSdkListener unchanged.
                mContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "IllegalArgumentException in unBindService");
                return;
            }
        }
        baseSdkListener = null;
    }

    @Override
    boolean waitServiceReady() {
        Logger.info(TAG, "waitServiceReady");
        try {
            // Waits at most 1000 ms and ignores the completed value; success depends only on
            // whether the listener was set.
            future.get(WAIT_SERVICE_TIME, TimeUnit.MILLISECONDS);
            if (baseSdkListener == null) {
                Logger.warn(TAG, "bind service failed, skip notify event.");
                // Clearing the flag lets the next getService try a fresh bind.
                isProcessBinding = false;
                return false;
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "wait timeout.");
            isProcessBinding = false;
            return false;
        }
        return true;
    }
}
