/*
 * Debounces notifications per package. delayNotify schedules a task that, after a delay, sends the
 * event message to a package's service. A later call for the same package cancels the earlier task
 * if it has not run yet. Tasks are kept in one map keyed by package name inside a lazily created
 * singleton, and sendNotify does the actual delivery through NotifyService, with the message
 * serialized to JSON.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import com.huawei.atom.data.EventRegister;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.data.DsEventMessage;
import com.huawei.common.service.NotifyService;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BindNotifyHelper {
    private static final String TAG = "BindNotifyHelper";

    public static final String NOTIFY_NAME = "BindNotify";

    /**
     * Holds the latest scheduled task for each package name. Entries are replaced, never removed,
     * so a finished task stays here until the next call for that package.
     */
    private Map<String, DelayedExTask> delayedTasks = new ConcurrentHashMap<>();

    private BindNotifyHelper() {}

    private static class InstanceHolder {
        private static final BindNotifyHelper INSTANCE = new BindNotifyHelper();
    }

    public static BindNotifyHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static void sendNotify(EventRegister.NotifyParams params, String reason, DsEventMessage eventMessage) {
        new NotifyService().onNotifyToZ(HwRecSysApp.getInstance(), params.getPackageName(), params.getServiceName(),
                reason, JsonUtils.beanToJson(eventMessage));
    }

    public synchronized void delayNotify(EventRegister.NotifyParams params, String reason,
            DsEventMessage eventMessage, long delayTime) {
        Logger.info(TAG, "delayNotify rebindDelayTime: " + delayTime);

        // Example: two calls for the same package at time 0 and 2000, each with delay 5000, leave
        // only the second task, which fires near 7000; the synchronized method keeps this check,
        // cancel and put together.
        DelayedExTask preTask = delayedTasks.get(params.getPackageName());
        if (preTask != null && !preTask.hasExecuted()) {
            preTask.cancelTask();
        }

        DelayedExTask task = new DelayedExTask(() -> sendNotify(params, reason, eventMessage));
        task.delayedExTask(Decisionflow.getInstance(), delayTime);
        delayedTasks.put(params.getPackageName(), task);
    }
}
