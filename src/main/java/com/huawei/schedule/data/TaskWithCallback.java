package com.huawei.schedule.data;

/**
 * 可以回调的任务
 *
 */
public interface TaskWithCallback extends Runnable {

    /**
     * 在任务执行结束之后执行的接口
     */
    void onExecuted();
}
