/*
 * Looks up the engine's shared executor by its registered component name and runs tasks on it.
 * getThreadPool fails with DecisionflowException when no such component exists. submit passes that
 * failure on to its caller, but absorbs a RejectedExecutionException by logging the task name and
 * dropping the task.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * 线程工具类
 */
public class ThreadUtil extends ComponentAware {
    /**
     * 线程池名称
     */
    public static final String THREAD_POOL_NAME = "decisionflowEngineThreadPool";

    /**
     * get thread pool
     *
     * @return executor service
     * @throws DecisionflowException ex
     */
    public static ExecutorService getThreadPool() throws DecisionflowException {
        // Because of the cast, a component of another type under this name fails with
        // ClassCastException instead of the missing-pool exception.
        ExecutorService threadPool = (ExecutorService) getComponent(THREAD_POOL_NAME);
        if (threadPool == null) {
            throw new DecisionflowException("Thread pool is missing");
        }
        return threadPool;
    }

    /**
     * submit task. a rejected execution is caught and logged
     *
     * @param taskName task name
     * @param task task will execute
     */
    public static void submit(String taskName, Runnable task) {
        try {
            // DecisionflowException must be unchecked, since submit neither catches nor declares
            // it, so a missing pool reaches the caller.
            getThreadPool().execute(task);
        } catch (RejectedExecutionException e) {
            Logger.verbose("ThreadUtil", "submit task:%s quietly occur rejected exception", taskName);
        }
    }
}
