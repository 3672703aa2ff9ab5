package com.huawei.atom.decisionflow;

/**
 * An interface for Switch control.
 *
 */
public interface ExecutionSwitch {
    /**
     * Flush pending work.
     */
    void flush();
}
