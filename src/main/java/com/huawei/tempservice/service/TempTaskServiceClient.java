/*
 * Sends tasks to the temp task service through one shared client. executeTask copies the caller's
 * map and adds the sender-process flag. It then either calls the service at once or, while no
 * connection exists, starts a single bind and queues the task. onServiceConnected drains the queue
 * outside the lock, and a disconnect or a dead binder clears the service so that a later task
 * binds again. The service, the queue and isBinding are all guarded by the client's monitor.
 */
package com.huawei.tempservice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the temp task service. It binds {@link TempTaskService} on the first task, keeps the
 * tasks that come before the connection, and sends them once it is connected. Each task carries
 * whether it comes from the main process.
 */
public class TempTaskServiceClient {
    private static final String TAG = "TempTaskServiceClient";

    private static final String FROM_MAIN_PROCESS = "tempTaskIsFromMainProcess";

    private final List<Task> pendingTasks = new ArrayList<>();

    private ITempTaskService service;

    /**
     * True from a successful bindService until the connection arrives; it stops a second bind
     * while one is still pending.
     */
    private boolean isBinding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.info(TAG, "temp task service connected");
            List<Task> tasks;
            synchronized (TempTaskServiceClient.this) {
                service = ITempTaskService.Stub.asInterface(binder);
                isBinding = false;
                // The queue is copied and cleared under the lock but sent after the lock is
                // released, so binder calls run without the monitor held.
                tasks = new ArrayList<>(pendingTasks);
                pendingTasks.clear();
            }
            for (Task task : tasks) {
                send(task);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "temp task service disconnected");
            synchronized (TempTaskServiceClient.this) {
                // isBinding was already cleared when the connection arrived, so with service null
                // the next executeTask calls bind again.
                service = null;
            }
        }
    };

    private TempTaskServiceClient() {
    }

    public static TempTaskServiceClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs the task in the temp task service.
     *
     * @param type task type
     * @param data task data
     * @return whether the task was sent, or will be once the service is connected
     */
    public boolean executeTask(String type, Map data) {
        return executeTask(type, data, null);
    }

    /**
     * Runs the task in the temp task service.
     *
     * @param type task type
     * @param data task data
     * @param callback result callback, may be null
     * @return whether the task was sent, or will be once the service is connected
     */
    public boolean executeTask(String type, Map data, IDecisionCallback callback) {
        // The copy keeps the caller's map free of the added flag, and a null map becomes an empty
        // one; for example, executeTask(type, null) sends only the flag.
        Map taskData = data == null ? new HashMap<>() : new HashMap<>(data);
        taskData.put(FROM_MAIN_PROCESS, HwRecSysApp.getInstance().isMainProcess());
        Task task = new Task(type, taskData, callback);
        ITempTaskService current;
        synchronized (this) {
            current = service;
            if (current == null) {
                // A queued task returns true before it is actually sent. If bind fails, the task
                // is dropped and false is returned. While a bind is pending, the task only joins
                // the queue.
                if (!isBinding && !bind()) {
                    return false;
                }
                pendingTasks.add(task);
                return true;
            }
        }
        // send reads the service again, so a disconnect between the lock and this call makes it
        // return false.
        return send(task);
    }

    /**
     * Hands the task to a worker thread, so the caller does not wait for the binder.
     *
     * @param type task type
     * @param data task data
     */
    public void submitTask(String type, Map data) {
        ThreadUtil.getThreadPool().execute(() -> executeTask(type, data));
    }

    private boolean bind() {
        Context context = HwRecSysApp.getInstance();
        Intent intent = new Intent(context, TempTaskService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and the result of bindService
        // is kept as the pending flag.
        isBinding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!isBinding) {
            Logger.error(TAG, "failed to bind temp task service");
        }
        return isBinding;
    }

    private boolean send(Task task) {
        ITempTaskService current;
        synchronized (this) {
            current = service;
        }
        if (current == null) {
            return false;
        }
        try {
            current.executeTask(task.type, task.data, task.callback);
            return true;
        } catch (RemoteException e) {
            Logger.error(TAG, "failed to execute task %s", task.type);
            synchronized (this) {
                // Only a dead binder that is still the current one is cleared. A failure therefore
                // never discards a newer connection, and a live binder stays in use.
                if (service == current && !current.asBinder().isBinderAlive()) {
                    service = null;
                }
            }
            return false;
        }
    }

    private static class Task {
        private final String type;

        private final Map data;

        private final IDecisionCallback callback;

        Task(String type, Map data, IDecisionCallback callback) {
            this.type = type;
            this.data = data;
            this.callback = callback;
        }
    }

    private static class SingletonHolder {
        private static final TempTaskServiceClient INSTANCE = new TempTaskServiceClient();
    }
}
