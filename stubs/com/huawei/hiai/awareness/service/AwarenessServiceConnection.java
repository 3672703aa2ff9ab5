/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service). The device's
 * awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.service;

/**
 * Told when the awareness service connects and disconnects.
 */
public interface AwarenessServiceConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
