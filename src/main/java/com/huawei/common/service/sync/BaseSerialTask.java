/*
 * Adds a mutable int id to SerialTask; the id stays 0 until setId is called.
 */
package com.huawei.common.service.sync;

/**
 * A serial task with the id that SerialExecutor gives it when it is queued.
 */
public abstract class BaseSerialTask implements SerialTask {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
