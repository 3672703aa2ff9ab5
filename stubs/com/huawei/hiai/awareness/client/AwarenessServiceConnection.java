/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

/**
 * Told when the awareness service connects and disconnects.
 */
public interface AwarenessServiceConnection {
    void onConnected();

    void onDisconnected();
}
