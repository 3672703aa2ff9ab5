package com.huawei.recommendsystem.utils;

import com.huawei.common.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool for recommendation
 */
public class RecommendThreadPool {
    private static final String tag = "RecommendThreadPool";
    private static final int corePoolSize = 4;
    private static final long keepAliveSeconds = 30L;

    private static final RejectedExecutionHandler rejectionHandler = (runnable, executor) -> logRejectedTask(runnable,
        executor);
    /**
     * A fixed pool of 4 threads and a queue of 1024; tasks beyond that go to the handler, which
     * only logs them.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
        corePoolSize, corePoolSize, keepAliveSeconds, TimeUnit.SECONDS,
        new ArrayBlockingQueue<>(1024), rejectionHandler);

    static {
        // Idle core threads stop after 30 seconds, so the pool holds no threads when unused.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Get the instance of RecommendThreadPool
     *
     * @return The instance of RecommendThreadPool
     */
    public static RecommendThreadPool getInstance() {
        return Holder.instance;
    }

    private static void logRejectedTask(Runnable runnable, ThreadPoolExecutor executor) {
        Logger.info(tag, "Task rejected");
    }

    /**
     * Submit a runnable
     *
     * @param runnable The runnable need to be executed by other thread
     * @return The Future of runnable
     */
    public Future<?> submit(Runnable runnable) {
        // A rejected task still returns a Future, which never completes because the task never
        // runs.
        return executor.submit(runnable);
    }

    /**
     * The holder class defers creating the instance until the first getInstance call.
     */
    private static class Holder {
        static final RecommendThreadPool instance = new RecommendThreadPool();
    }
}
