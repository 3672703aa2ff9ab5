/*
 * Runs queued tasks one at a time, in the order they are enqueued, on a background pool. enqueue
 * gives each task a rising id and appends it, and starts it at once only when nothing is running.
 * The running task stays in currentTask until finish is called, which polls the next task and
 * hands it to TaskExecutor. When the queue is empty, currentTask becomes null, so the next enqueue
 * starts work again. Both public methods synchronize on the one shared instance, which guards the
 * queue and currentTask.
 */
package com.huawei.common.service.sync;

import com.huawei.common.util.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 串行任务管理器
 *
 */
public class SerialExecutor {
    private static final String TAG = "SerialExecutor";
    private final ArrayDeque<BaseSerialTask> taskQueue;
    /**
     * Starts at 1, so the first enqueued task gets id 1, the next 2, and so on.
     */
    private final AtomicInteger count;
    /**
     * Holds the task handed to the pool and not yet finished; null means idle, which is what
     * enqueue checks before starting work.
     */
    private BaseSerialTask currentTask;

    private SerialExecutor() {
        taskQueue = new ArrayDeque<>();
        count = new AtomicInteger(1);
    }

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this nested class.
     */
    private static class InstanceHolder {
        private static final SerialExecutor INSTANCE = new SerialExecutor();
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized SerialExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 添加任务
     *
     * @param task 同步任务实例
     */
    public synchronized void enqueue(BaseSerialTask task) {
        task.setId(count.getAndIncrement());
        taskQueue.offer(task);
        Logger.info(TAG, "enqueue task id: %d, taskQueue size: %d", task.getId(), taskQueue.size());
        // 没有正在执行的任务去执行下一个，否则等待当前任务执行完毕
        if (currentTask == null) {
            // 获取第一个任务执行
            coreExecute();
        }
    }

    /**
     * 切换到下一个任务执行（一般需要在当前任务执行完毕之后调用）
     */
    public synchronized void finish() {
        // A finish call while nothing is running is ignored, so it cannot pull a task off the
        // queue.
        if (currentTask == null) {
            Logger.info(TAG, "currentTask is null");
            return;
        }
        // 继续执行下一个任务
        Logger.info(TAG, "finish task id: %d , taskQueue size: %d", currentTask.getId(), taskQueue.size());
        coreExecute();
    }

    /**
     * 具体执行任务的方法，取出下一个任务执行
     */
    private void coreExecute() {
        // Polling an empty queue leaves currentTask null, which marks the executor idle for the
        // next enqueue.
        currentTask = taskQueue.poll();
        if (currentTask == null) {
            return;
        }
        Logger.debug(TAG, "coreExecute task id: %d", currentTask.getId());
        TaskExecutor.execute(new Task() {
            @Override
            public void onExecute() {
                // 执行任务
                currentTask.doTask();
            }

            @Override
            public void onFail(Throwable throwable) {
                // 期望是doTask的任务里面一定会调用finish方法，如果因为异常而没有调finish，规定调用这里的方法进行finish操作，防止后面的任务卡住
                finish();
            }
        });
    }

}
