/*
 * Keeps a reference count of running tasks behind one shared instance. hold raises the count and
 * puts the process in the foreground on the step from 0 to 1. release lowers it and clears the
 * foreground on the step from 1 to 0. Both methods are synchronized on the instance, so the count
 * and the foreground switch change together.
 */
package com.huawei.tempservice.service;

import com.huawei.common.util.Logger;

/**
 * Counts the tasks that this temp task process runs for the main process. While one runs, the
 * process stays in the foreground; when the last one ends it leaves it.
 */
public class TempTaskProvideOperator {
    private static final String TAG = "TempTaskProvideOperator";

    private int runningTasks;

    private TempTaskProvideOperator() {
    }

    public static TempTaskProvideOperator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A task from the main process starts.
     */
    public synchronized void hold() {
        runningTasks++;
        if (runningTasks == 1) {
            TempTaskUtil.setProcessForeground(true);
        }
    }

    /**
     * A task from the main process ends.
     */
    public synchronized void release() {
        // An unmatched release at zero returns early, so the count never goes negative and the
        // foreground is not cleared a second time.
        if (runningTasks == 0) {
            return;
        }
        runningTasks--;
        Logger.debug(TAG, "task released, %d running", runningTasks);
        if (runningTasks == 0) {
            TempTaskUtil.setProcessForeground(false);
        }
    }

    /**
     * All decision flows of a task's event have finished.
     */
    public void onTaskComplete() {
        release();
    }

    private static class SingletonHolder {
        private static final TempTaskProvideOperator INSTANCE = new TempTaskProvideOperator();
    }
}
