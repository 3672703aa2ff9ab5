/*
 * Sends Android Messenger messages to services in other packages and routes their replies back. On
 * first use for a package, sendRemoteMessage binds the target by action and stores a
 * ConnectionBean in connections. Its future is completed by DisServiceConnection when the service
 * connects. sendRemoteMessage waits up to BIND_TIMEOUT_MILLIS for that Messenger, then sends the
 * message with replyTo pointing at a handler on the client's own looper, which forwards replies to
 * the given RemoteMsgHandler. Each new binding schedules an unbind UNBIND_DELAY_SECONDS later that
 * drops the entry, so a later send binds again. LOCK serializes sending against that delayed
 * unbind.
 */
package com.huawei.dis.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.dis.Dis;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * Name: DisMessengerClient
 *
 * simple messenger client singleton
 *
 */
public class DisMessengerClient {
    private static final String TAG = "DisMessengerClient";

    private static final int FAILED = -1;

    private static final int SUCCESS = 0;

    /**
     * Longest wait for the service to connect; the wait happens while LOCK is held, so other sends
     * and the delayed unbind wait too.
     */
    private static final long BIND_TIMEOUT_MILLIS = 5000L;

    /**
     * Counted from when the binding is made, not from the last message, since the task is
     * scheduled only in createConnection.
     */
    private static final long UNBIND_DELAY_SECONDS = 5L;

    /**
     * Guards the get-or-bind, wait and send sequence against unbindService removing the same entry
     * partway through.
     */
    private static final Object LOCK = new Object();

    /**
     * One entry per package name; no entry means not bound. It is changed both under LOCK and from
     * connection callbacks without LOCK, through the map's atomic compute methods.
     */
    private ConcurrentHashMap<String, ConnectionBean> connections = new ConcurrentHashMap<>();

    /**
     * Looper of the client's own HandlerThread, or the main looper as fallback; every reply
     * handler runs on it.
     */
    private Looper looper;


    private static class ConnectionBean {
        private ServiceConnection connection;

        /**
         * Completed with the service's Messenger in onServiceConnected; senders block on it.
         */
        private CompletableFuture<Messenger> messengerFuture;
    }

    private class DisServiceConnection implements ServiceConnection {
        /**
         * Returning the same bean keeps the entry, and completing the future wakes any sender
         * waiting in getMessenger.
         */
        private static ConnectionBean completeMessenger(IBinder service, String pkg, ConnectionBean bean) {
            bean.messengerFuture.complete(new Messenger(service));
            return bean;
        }

        /**
         * Returning null from the remapping function removes the entry, so the next send binds
         * anew; the service is not unbound here.
         */
        private static ConnectionBean removeConnection(String pkg, ConnectionBean bean) {
            return null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "messenger service onServiceConnected");
            // Found by the component's package name, which matches the key because the bind intent
            // is limited to that package.
            connections.computeIfPresent(name.getPackageName(), (pkg, bean) -> completeMessenger(service, pkg, bean));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "serviceMessenger onServiceDisconnected");
            connections.computeIfPresent(name.getPackageName(), (pkg, bean) -> removeConnection(pkg, bean));
        }
    }

    private class DelayedUnBindTask {
        private DelayedExTask delayedTask;

        /**
         * Takes LOCK so it cannot remove the connection while a send is waiting on it or using it.
         */
        private void unbind(String pkg) {
            Logger.debug(TAG, "execute delay UnBind task.");
            synchronized (LOCK) {
                unbindService(pkg);
            }
        }

        private DelayedUnBindTask(String pkg) {
            // Scheduled on construction: UNBIND_DELAY_SECONDS, 5 s, becomes 5000 ms.
            delayedTask = new DelayedExTask(() -> unbind(pkg));
            delayedTask.delayedExTask(Dis.getInstance(), TimeUnit.SECONDS.toMillis(UNBIND_DELAY_SECONDS));
        }
    }

    private DisMessengerClient() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // getLooper waits until the thread has prepared its looper and returns null only if the
        // thread is not alive; in that case replies go to the main looper.
        looper = thread.getLooper();
        if (looper == null) {
            Logger.warn(TAG, "DisMessengerClient thread starts failed, use main looper");
            looper = HwRecSysApp.getInstance().getMainLooper();
        }
        Logger.debug(TAG, "new %s", looper);
    }

    private int bindService(String packageName, String action, ServiceConnection serviceConnection) {
        Logger.debug(TAG, "start bindService");
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(action);
        // Explicit package plus action; BIND_AUTO_CREATE starts the service if it is not running.
        if (!CommonUtil.bindService(HwRecSysApp.getInstance(), serviceConnection, intent,
            Context.BIND_AUTO_CREATE)) {
            Logger.warn(TAG, "call Service %s Fail!", packageName);
            return FAILED;
        }
        Logger.debug(TAG, "call Service %s Success!", packageName);
        return SUCCESS;
    }

    private ConnectionBean getConnection(String packageName, String action) {
        // Binding runs inside computeIfAbsent, so it happens at most once per package while an
        // entry exists. When binding fails, nothing is stored and null comes back, so the next
        // send tries again.
        return connections.computeIfAbsent(packageName, pkg -> createConnection(packageName, action, pkg));
    }

    public static DisMessengerClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConnectionBean createConnection(String packageName, String action, String pkg) {
        DisServiceConnection serviceConnection = new DisServiceConnection();
        if (bindService(packageName, action, serviceConnection) == FAILED) {
            return null;
        }
        // 延迟解绑服务
        new DelayedUnBindTask(packageName);
        // The future starts incomplete and is completed later by DisServiceConnection when the
        // service connects.
        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.connection = serviceConnection;
        connectionBean.messengerFuture = new CompletableFuture<>();
        return connectionBean;
    }

    private static ConnectionBean unbindConnection(String pkg, ConnectionBean bean) {
        // bean is null when the entry is already gone, for example after onServiceDisconnected;
        // returning null removes any entry.
        if (bean != null) {
            Logger.debug(TAG, "start unBindService");
            CommonUtil.unBindService(HwRecSysApp.getInstance(), bean.connection);
        } else {
            Logger.debug(TAG, "already unbound.");
        }
        return null;
    }

    private int sendMessage(Message callMsg, Messenger serviceMessenger, Handler handler) {
        // replyTo lets the remote service answer through this handler's looper.
        callMsg.replyTo = new Messenger(handler);
        try {
            serviceMessenger.send(callMsg);
            Logger.info(TAG, "serviceMessenger send success");
            return SUCCESS;
        } catch (RemoteException exception) {
            Logger.error(TAG, "serviceMessenger send exception");
            return FAILED;
        }
    }

    private void unbindService(String packageName) {
        // compute also runs when no entry exists, passing null, so an unbind after a disconnect is
        // only logged.
        connections.compute(packageName, (pkg, bean) -> unbindConnection(pkg, bean));
    }

    private Optional<Messenger> getMessenger(Future<Messenger> future) {
        if (future == null) {
            return Optional.empty();
        }
        try {
            // Blocks until the service connects or 5000 ms pass. A timeout, interruption or failed
            // future gives empty, which sendRemoteMessage turns into -1.
            return Optional.ofNullable(future.get(BIND_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS));
        } catch (ExecutionException | InterruptedException | TimeoutException exception) {
            Logger.error(TAG, "bind service exception:" + SensitiveUtil.getSimpleName(exception));
            return Optional.empty();
        }
    }

    /**
     * send message to specified messenger service
     *
     * @param callMsg     message object
     * @param packageName message sent to package
     * @param action      message receiver's action
     * @param handler     runs on handler thread to handle callback
     * @return  0 succeed, -1 failed
     */
    public int sendRemoteMessage(Message callMsg, String packageName, String action, RemoteMsgHandler handler) {
        // Checked before any binding, so a null message never starts a connection.
        if (callMsg == null) {
            Logger.warn(TAG, "callMsg is null");
            return FAILED;
        }
        Logger.debug(TAG, "sendRemoteMessage start");

        synchronized (LOCK) {
            ConnectionBean bean = getConnection(packageName, action);
            // null means binding failed.
            if (bean != null) {
                Messenger serviceMessenger = getMessenger(bean.messengerFuture).orElse(null);
                if (serviceMessenger == null) {
                    Logger.error(TAG, "connect failed");
                    return FAILED;
                }
                // A new handler per message, all on the shared looper.
                return sendMessage(callMsg,
                    serviceMessenger, new DisMsgClientHandler(looper, handler));
            }
        }

        return FAILED;
    }

    private static class DisMsgClientHandler extends Handler {
        private static final String TAG = "DisMsgClientHandler";

        private RemoteMsgHandler remoteMsgHandler;

        DisMsgClientHandler(Looper looper, RemoteMsgHandler handler) {
            super(looper);
            remoteMsgHandler = handler;
        }

        @Override
        public void handleMessage(Message message) {
            Logger.info(TAG, "%s receive message type: %d", getLooper(), message.what);
            // Without a RemoteMsgHandler, replies are only logged.
            if (remoteMsgHandler != null) {
                remoteMsgHandler.handleMessage(message);
            }
        }
    }

    /**
     * Built on the first getInstance call, which starts the HandlerThread.
     */
    private static class SingletonHolder {
        private static final DisMessengerClient INSTANCE = new DisMessengerClient();
    }
}
