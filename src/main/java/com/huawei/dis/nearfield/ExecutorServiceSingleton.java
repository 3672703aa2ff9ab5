/*
 * Hands out one shared reference to ThreadPool.LIMITED_TASK_EXECUTOR, looked up lazily through a
 * holder class on the first getExecutor call.
 */
package com.huawei.dis.nearfield;

import com.huawei.common.util.ThreadPool;

import java.util.concurrent.ExecutorService;

/**
 * 封装线程池
 *
 */
public class ExecutorServiceSingleton {
    private ExecutorService executor;

    private static class SingletonHolder {
        private static final ExecutorServiceSingleton INSTANCE = new ExecutorServiceSingleton();
    }

    private ExecutorServiceSingleton() {
        executor = ThreadPool.LIMITED_TASK_EXECUTOR;
    }

    public static ExecutorService getExecutor() {
        return SingletonHolder.INSTANCE.executor;
    }
}
