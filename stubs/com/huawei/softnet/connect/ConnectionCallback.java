/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * Told when a connection is set up and when its state changes.
 */
public interface ConnectionCallback {
    void onConnectionInit(String remoteDeviceId, String remoteModule, String extInfo);

    void onConnectionStateUpdate(String remoteDeviceId, String remoteModule, int state, String extInfo);
}
