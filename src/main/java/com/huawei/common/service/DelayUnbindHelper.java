/*
 * Singleton that schedules one delayed unbind command per package on the Decisionflow executor. It
 * cancels any command still pending for the same package, so only the latest request runs. The
 * delay comes from package metadata and is read on first use.
 */
package com.huawei.common.service;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * delay unbind per package
 *
 */
public class DelayUnbindHelper {

    private static final String TAG = "DelayUnbindHelper";

    /**
     * Seconds; 10 seconds becomes 10000 ms after multiplying by SECOND_TO_MS.
     */
    private static final int DEFAULT_DELAY_TIME = 10 * 1;

    private static final long SECOND_TO_MS = 1 * 1000L;

    /**
     * Zero means the value has not been read yet; the first non-zero value read is reused for
     * every later package.
     */
    private int delayUnbindSeconds;

    private static final String DELAY_UNBIND_SECOND_KEY = "delay_unbind_second";
    // key is pkg, value is the unbind command 
    private Map<String, DelayedExTask> delayedExTaskMap = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static final DelayUnbindHelper INSTANCE = new DelayUnbindHelper();
    }

    public static DelayUnbindHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DelayUnbindHelper() {
    }

    /**
     * synchronized makes the cancel-then-replace of a package's task atomic across concurrent
     * callers.
     */
    public synchronized void delayUnbind(String pkg, Runnable unbindCmd) {
        if (TextUtils.isEmpty(pkg)) {
            Logger.warn(TAG, "invalid packageName");
            return;
        }
        if (delayUnbindSeconds == 0) {
            delayUnbindSeconds = SystemSettings.getIntOfMatedataFromPkg(pkg, DELAY_UNBIND_SECOND_KEY,
                    DEFAULT_DELAY_TIME);
        }
        Logger.info(TAG, "delayUnbindSeconds: " + delayUnbindSeconds);
        DelayedExTask exTask = delayedExTaskMap.get(pkg);
        // Example: calling twice for one package within the delay cancels the first task, so the
        // unbind runs once, one delay after the second call.
        if (exTask != null && !exTask.hasExecuted()) {
            exTask.cancelTask();
        }
        exTask = new DelayedExTask(unbindCmd);
        exTask.delayedExTask(Decisionflow.getInstance(), SECOND_TO_MS * delayUnbindSeconds);
        delayedExTaskMap.put(pkg, exTask);
    }
}
