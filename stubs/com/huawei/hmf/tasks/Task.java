/*
 * Stand-in for the task library's com.huawei.hmf.tasks.Task: the result of an asynchronous
 * operation.
 */
package com.huawei.hmf.tasks;

/**
 * An asynchronous operation's outcome.
 *
 * @param <TResult> type of the result
 */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();
}
