/*
 * Process-wide singleton around one executor with four threads, which every caller shares.
 */
package com.huawei.hiai.pdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads of the PDK.
 */
public class ThreadPoolManager {
    private static final int FIXED_THREADS = 4;

    /**
     * Executors.newFixedThreadPool queues extra tasks without bound, so a fifth task waits until
     * one of the four threads is free.
     */
    private final ExecutorService fixedExecutor = Executors.newFixedThreadPool(FIXED_THREADS);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs the task on the fixed pool.
     *
     * @param task task
     */
    public void fixedExecute(Runnable task) {
        // A null task is dropped silently instead of making execute throw.
        if (task != null) {
            fixedExecutor.execute(task);
        }
    }

    private static final class InstanceHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }
}
