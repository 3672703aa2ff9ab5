package com.huawei.common.service.sync;

/**
 * 需要串行执行的任务，执行结束后必须调用{@link SerialExecutor#finish()}方法，否则该任务后面的任务将会卡住。
 *
 */
public interface SerialTask {
    /**
     * 执行任务
     */
    void doTask();
}
