/*
 * A callback whose optional afterRecovery step does nothing unless it is overridden.
 */
package com.huawei.intelligence.hibrain.devicedb;

public interface RecoveryHandler {
    default void afterRecovery() {
    }
}
