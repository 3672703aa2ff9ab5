/*
 * Static entry point that submits Runnables to the shared ThreadPool.LIMITED_TASK_EXECUTOR.
 * execute logs an error and returns, without throwing, when the runnable is null or the pool is
 * already shut down.
 */
package com.huawei.common.service.sync;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;

import java.util.concurrent.ExecutorService;

/**
 * 任务执行器
 *
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";

    private TaskExecutor() {
    }

    /**
     * 执行Runnable方法
     *
     * @param runnable runnable方法实例
     */
    public static void execute(Runnable runnable) {
        if (runnable == null || getExecutor().isShutdown()) {
            Logger.error(TAG, "execute runnable failed");
            return;
        }
        realExecute(runnable);
    }

    /**
     * One lookup point, so the shutdown check and the submission use the same pool.
     */
    private static ExecutorService getExecutor() {
        return ThreadPool.LIMITED_TASK_EXECUTOR;
    }

    private static void realExecute(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
