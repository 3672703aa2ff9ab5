/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * Receives the data a remote device sends.
 */
public interface DataCallback {
    int onBlockReceive(String remoteDeviceId, String srcModule, byte[] data, int id, String extInfo);

    int onByteReceive(String remoteDeviceId, String srcModule, byte[] data, int id, String extInfo);

    int onFileReceive(String remoteDeviceId, String srcModule, String path, String extInfo);

    int onStreamReceive(String remoteDeviceId, String srcModule, DataPayload dataPayload, String extInfo);

    int onSendFileStateUpdate(String remoteDeviceId, String srcModule, int state, String extInfo);

    String onCommonUpdate(String extInfo);
}
