/*
 * Binds to a remote ability through AbilityUtils, keeps the IDecisionReceiver it returns, and
 * passes decision strings to it through notifyDecision. A CompletableFuture is the handoff between
 * threads: bindService marks a bind as pending, and the connection callbacks complete the future.
 * Callers either block on it for up to one second in waitServiceReady, or chain a notification
 * onto it in notifyAsyn. The receiver field, the binding flag and the future are shared by calling
 * threads, the connection callbacks and the pool thread that sends the notification. Each
 * successful connection schedules an unbind one minute later, and each notification queued by
 * notifyAsyn also unbinds after it runs.
 */
package com.huawei.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.common.util.ThreadPool;
import com.huawei.ohos.localability.AbilityUtils;
import com.huawei.ohos.recsys.service.IDecisionReceiver;
import com.huawei.schedule.Scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ServiceConnectionToZ extends RemoteServiceConnection {
    private static final String TAG = "ServiceConnectionToZ";

    /**
     * 接口实例对象
     */
    private volatile IDecisionReceiver decisionReceiverToZ;

    /**
     * flag，判断服务是否正在被绑定
     */
    private volatile boolean isProcessBinding = false;

    /**
     * 异步
     */
    private CompletableFuture<Object> future;

    /**
     * context
     */
    private Context mContext;

    /**
     * Both callbacks complete whichever future is in the field when they fire, whether the
     * connection came up or dropped. A waiting caller therefore wakes either way and checks
     * decisionReceiverToZ to tell the two cases apart.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            decisionReceiverToZ = IDecisionReceiver.Stub.asInterface(service);
            if (future != null) {
                future.complete("");
            }

            isProcessBinding = false;
            // The delay is TimeUnit.MINUTES.toMillis(1), which is 60000 ms. The task goes to the
            // scheduler handler keyed by the decision flow id, so an idle connection is released
            // even if no notification ever uses it.
            Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(),
                    () -> scheduleUnbind(), TimeUnit.MINUTES.toMillis(1));
        }

        private void scheduleUnbind() {
            unBindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // With the receiver cleared, onNotify returns false and the next getService or
            // notifyAsyn issues a new bind.
            decisionReceiverToZ = null;

            if (future != null) {
                future.complete("");
            }

            isProcessBinding = false;
        }
    };

    /**
     * Runs on the limited pool thread once notifyAsyn's future completes. onNotify returns false
     * if the receiver is still null, and the unbind happens whether or not the send succeeded.
     */
    private void notifyAndUnbind(String notifyKey, String decisionResult, String packageName,
            String abilityName) {
        boolean result = onNotify(notifyKey, decisionResult);
        Logger.info(TAG, "notify to %s %s is %s in onNotifyToZ", packageName, abilityName, result);
        unBindService();
    }

    /**
     * 绑定Z 侧服务，一分钟后解绑
     *
     * @param packageName packageName
     * @param abilityName abilityName
     */
    @Override
    void bindService(String packageName, String abilityName) {
        Logger.info(TAG, "bindService");
        // A connect request is issued only when no receiver is held, with two boolean extras set
        // in the intent's bundle.
        if (decisionReceiverToZ == null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ohos.extra.param.key.INSTALL_ON_DEMAND", true);
            bundle.putBoolean("ohos.extra.param.key.INSTALL_WITH_BACKGROUND", true);
            intent.putExtras(bundle);
            intent.setComponent(new ComponentName(packageName, abilityName));
            try {
                boolean result = AbilityUtils.connectAbility(mContext, intent, connection);
                // Set only when the bind request is accepted, so callers wait on the future
                // instead of binding again; waitServiceReady clears it when the receiver stays
                // null.
                isProcessBinding = result;
                Logger.info(TAG, "bind result is %s", result);
            } catch (Exception e) {
                // On an exception isProcessBinding keeps its old value, which is false for every
                // caller here. getService's wait then times out after 1000 ms, while notifyAsyn
                // completes its future at once.
                Logger.error(TAG, "exception in bindService: %s", SensitiveUtil.getMessage(e));
            }
        } else {
            Logger.debug(TAG, "it is already bind");
        }

    }

    /**
     * Returns true when a receiver is usable. With no receiver and no pending bind it binds and
     * waits; with a receiver it returns at once; during a pending bind it only waits.
     */
    @Override
    boolean getService(Context context, String packageName, String abilityName) {
        Logger.info(TAG, "getService");
        if ((context == null) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(
                abilityName)) {
            Logger.warn(TAG, "context or packageName or abilityName is empty");
            return false;
        }

        // A new future is made on every call. The callbacks read the field when they fire, so a
        // bind that is already pending completes this instance.
        future = new CompletableFuture<>();
        this.mContext = context;

        //未绑定且不在绑定过程中时，重新绑定
        if ((decisionReceiverToZ == null) && (!isProcessBinding)) {
            bindService(packageName, abilityName);
            return waitServiceReady();

        } else if (decisionReceiverToZ != null) {
            return true;
        } else {
            return waitServiceReady();
        }
    }

    /**
     * Only a non-empty key with a String value is sent; any other value type returns false without
     * a remote call. Any exception from notifyDecision is logged and reported as false.
     */
    @Override
    boolean onNotify(String key, Object value) {
        Logger.info(TAG, "onNotify");
        if (decisionReceiverToZ == null || TextUtils.isEmpty(key) || value == null) {
            Logger.warn(TAG, "service do not bind or parm is invalid");
            return false;
        } else if (!(value instanceof String)) {
            return false;
        }
        String decisionResult = (String) value;

        try {
            decisionReceiverToZ.notifyDecision(key, decisionResult);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in onNotifyToZ");
            return false;
        }
        return true;
    }

    /**
     * Needs future to be set first, as getService does, and blocks the caller for up to 1000 ms.
     * Completion alone is not success, because onServiceDisconnected also completes the future.
     * Both failure paths clear isProcessBinding so the next call can bind again.
     */
    @Override
    boolean waitServiceReady() {
        Logger.info(TAG, "waitServiceReady");
        try {
            future.get(1000, TimeUnit.MILLISECONDS);

            if (decisionReceiverToZ == null) {
                Logger.warn(TAG, "bind service failed, skip notify event.");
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

    /**
     * 解绑
     */
    @Override
    void unBindService() {
        Logger.info(TAG, "unBindService");
        // If disconnectAbility throws IllegalArgumentException, the method returns early and
        // decisionReceiverToZ is left as it was. With no context only the field is cleared.
        if (mContext != null) {
            try {
                AbilityUtils.disconnectAbility(mContext, connection);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "IllegalArgumentException in unBindService");
                return;
            }
        }
        decisionReceiverToZ = null;
    }

    /**
     * 异步通知Z侧，通知完成后解绑
     */
    @Override
    public boolean notifyAsyn(Context context, String packageName, String abilityName,
            String notifyKey, String decisionResult) {
        // Returns true as soon as the notification is queued, not when it is delivered. Example: a
        // first call with nothing bound binds, and if connectAbility returns true its future stays
        // open. A second call during that bind reuses the same future, so onServiceConnected
        // releases both notifications, and each is followed by an unbind.
        Logger.info(TAG, "notify to z asyn");
        if ((context == null) || (decisionResult == null)) {
            Logger.warn(TAG, "context or message is null");
            return false;
        }

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(abilityName) || TextUtils.isEmpty(
                notifyKey)) {
            Logger.warn(TAG, "packageName or serviceName or action is empty");
            return false;
        }

        // A pending future is reused while binding so the connection callbacks complete every
        // queued call's future.
        if ((future == null) || future.isDone() || (!isProcessBinding)) {
            // A bind is not pending, so a new future is made; a completed future would run the new
            // task without waiting.
            future = new CompletableFuture<>();
        }
        CompletableFuture<Object> current = future;
        mContext = context;
        if ((decisionReceiverToZ == null) && (!isProcessBinding)) {
            bindService(packageName, abilityName);
        }
        // Completes now when a receiver is already held, or when the bind was refused or threw.
        // The task then runs, and onNotify reports the failure instead of the task waiting on a
        // future nobody completes.
        if ((decisionReceiverToZ != null) || (!isProcessBinding)) {
            current.complete("");
        }

        Executor executor = ThreadPool.LIMITED_TASK_EXECUTOR;
        // If current is already complete, thenRunAsync submits the task to the executor at once.
        current.thenRunAsync(
                () -> notifyAndUnbind(notifyKey, decisionResult, packageName, abilityName),
                executor);
        return true;
    }
}
