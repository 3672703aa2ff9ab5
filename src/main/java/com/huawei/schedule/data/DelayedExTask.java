/*
 * Wraps a Runnable so that each scheduling through Scheduler runs it at most once, and lets a
 * pending run be cancelled. The shouldExecute flag settles the race: whichever of the run and
 * cancelTask first flips it from true to false wins, and delayedExTask rearms it before posting.
 */
package com.huawei.schedule.data;

import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.schedule.Scheduler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 延迟执行的任务
 *
 */
public class DelayedExTask {
    private static final String TAG = "DelayedExTask";

    private Runnable task;

    private volatile boolean hasExecuted;

    private AtomicBoolean shouldExecute;

    public DelayedExTask(Runnable task) {
        this.shouldExecute = new AtomicBoolean(true);
        // The wrapper is what gets posted and later removed, so both calls must use this same
        // field instance.
        this.task = () -> execute(task);
    }

    private void execute(Runnable task) {
        // After a successful cancelTask the flag is already false, so the body is skipped.
        if (shouldExecute.compareAndSet(true, false)) {
            hasExecuted = true;
            task.run();
        }
    }

    public boolean cancelTask() {
        // Fails when the task already ran or was already cancelled, because both leave the flag
        // false.
        if (!shouldExecute.compareAndSet(true, false)) {
            Logger.warn(TAG, "Task has been executed");
            return false;
        }

        Scheduler.getInstance().removeTask(task);
        return true;
    }

    /**
     * 延时执行
     *
     * @param holder 执行的组件
     * @param delayMills 延时时间
     */
    public void delayedExTask(Component holder, long delayMills) {
        if (holder == null) {
            Logger.warn(TAG, "The component of executing task should not be null");
            return;
        }
        if (task == null) {
            Logger.warn(TAG, "Task should not be null");
            return;
        }
        // Rearming lets a wrapper that has already run or been cancelled be posted again.
        shouldExecute.set(true);
        hasExecuted = false;
        Scheduler.getInstance().postThreadTaskDelayed(holder, task, delayMills);
    }

    public boolean hasExecuted() {
        return hasExecuted;
    }
}
