/*
 * Runnable base class: run calls onExecute, and if it throws an Exception, logs a sanitized
 * message and passes the exception to onFail. Subclasses therefore get one failure callback, and
 * the exception does not propagate out of run.
 */
package com.huawei.common.service.sync;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;

/**
 * 多线程异步任务类
 *
 */
public abstract class Task implements Runnable {
    private static final String TAG = "Task";

    /**
     * Task 构造函数
     */
    public Task() {
    }

    /**
     * 执行抽象方法
     */
    public abstract void onExecute();

    /**
     * 运行
     */
    @Override
    public void run() {
        Logger.debug(TAG, "task running.");
        try {
            onExecute();
        } catch (Exception e) {
            Logger.error(TAG, "exception occurs: %s", SensitiveUtil.getMessage(e));
            onFail(e);
        }
    }

    /**
     * 失败方法
     *
     * @param t 错误栈
     */
    public abstract void onFail(Throwable t);
}
