/*
 * Provides a shared bounded executor and an AsyncTask subclass that runs either a supplied
 * Runnable or its own run() on that executor. Callers may start a task in the background, or start
 * it and block up to a timeout waiting for it to finish. A timed-out task keeps running unless
 * stopped. Each task object can be started only once, because AsyncTask forbids re-execution.
 */
package com.huawei.common.util;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 线程池封装
 */
public final class ThreadPool {
    private static final String TAG = "ThreadPool";

    /**
     * 限制线程数量
     */
    public static final ThreadPoolExecutor LIMITED_TASK_EXECUTOR;

    // 静态初始化
    static {
        // 线程数量
        final int thread_num = 4;
        // 空闲线程保活时间（分钟）
        final long keepTime = 1L;
        // Core and maximum sizes are both 4, so extra work waits in the queue instead of adding
        // threads; once 4 tasks run and 1024 wait, the next submission is rejected by the default
        // abort policy. Core threads may also time out after one idle minute, so the pool can
        // shrink to zero.
        LIMITED_TASK_EXECUTOR = new ThreadPoolExecutor(thread_num, thread_num, keepTime, TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(1024));

        // 设置 核心线程超时时间
        LIMITED_TASK_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private ThreadPool() {
    }

    /**
     * PoolThread
     *
     */
    public abstract static class PoolThread extends AsyncTask<Void, Void, Void> {
        /**
         * Null selects the subclass's run() in doInBackground; otherwise this Runnable is executed
         * instead.
         */
        final Runnable runnable;

        /**
         * 构造函数
         */
        public PoolThread() {
            this.runnable = null;
        }

        /**
         * 构造函数
         *
         * @param runnable Runnable
         */
        public PoolThread(Runnable runnable) {
            this.runnable = runnable;
        }

        /**
         * 线程开始执行
         */
        public void start() {
            this.executeOnExecutor(ThreadPool.LIMITED_TASK_EXECUTOR);
        }

        /**
         * 线程在给定的时间同步执行，直到执行完成或时间耗尽。
         *
         * @param timeout 超时
         * @throws TimeoutException TimeoutException
         */
        public void startTimeout(long timeout) throws TimeoutException {
            this.executeOnExecutor(ThreadPool.LIMITED_TASK_EXECUTOR);
            try {
                // Blocks the calling thread. A TimeoutException propagates while the task
                // continues on the pool, and an interruption or a failure inside the task is only
                // logged.
                this.get(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException e) {
                Logger.error(TAG, "Exception in startTimeout.");
            }
        }

        /**
         * stop线程
         */
        public void stop() {
            // Passing true interrupts the worker if the task is already running, so the work must
            // respond to interruption to stop early.
            this.cancel(true);
        }

        public void stopThread() {
            stop();
        }

        /**
         * 正在执行
         *
         * @param args 参数
         * @return null
         */
        @Override
        @Nullable
        protected Void doInBackground(Void... args) {

            if (null == this.runnable) {
                Logger.debug(TAG, "PoolThread %s enter...", this.getClass().toString());
                this.run();
                Logger.debug(TAG, "PoolThread %s leave...", this.getClass().toString());
            } else {
                Logger.debug(TAG, "PoolThread %s enter...", this.getClass().toString());
                this.runnable.run();
                Logger.debug(TAG, "PoolThread %s leave...", this.getClass().toString());
            }

            return null;
        }

        /**
         * 线程在给定的时间同步执行，直到执行完成或时间耗尽。
         *
         * @param timeout 超时
         */
        public void start(long timeout) {
            this.executeOnExecutor(ThreadPool.LIMITED_TASK_EXECUTOR);
            try {
                // Unlike startTimeout, a timeout here is also swallowed and logged, so the caller
                // cannot tell completion from expiry.
                this.get(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.error(TAG, "Exception in start.");
            }
        }

        /**
         * 为实现runnable而保留
         */
        public abstract void run();
    }
}
