/*
 * Receives HiCom payloads. Block and byte data are decoded and dispatched through
 * CommunicationUtil.onDataReceived together with the sender's device id. File, stream, file-state
 * and common updates are only logged. Every callback answers with success whatever the dispatch
 * does.
 */
package com.huawei.dis.communication.hicom;

import com.huawei.common.util.Logger;
import com.huawei.dis.communication.CommunicationUtil;
import com.huawei.softnet.connect.DataCallback;
import com.huawei.softnet.connect.DataPayload;

/**
 * 自定义HICOM的数据回调
 */
public class HicomDataCallback implements DataCallback {
    private static final String TAG = "HicomDataCallback";

    /**
     * Status code returned by every int callback; onCommonUpdate returns an empty string instead.
     */
    private static final int RESULT_SUCCESS = 0;

    @Override
    public int onBlockReceive(String remoteDeviceId, String srcModule, byte[] data, int id, String extInfo) {
        Logger.debug(TAG, "receive block success");
        CommunicationUtil.onDataReceived(data, remoteDeviceId,
                CommunicationUtil.MESSAGE_TYPE_DIRECTIVE);
        return RESULT_SUCCESS;
    }

    @Override
    public int onByteReceive(String remoteDeviceId, String srcModule, byte[] data, int id, String extInfo) {
        Logger.debug(TAG, "receive byte success");
        CommunicationUtil.onDataReceived(data, remoteDeviceId,
                CommunicationUtil.MESSAGE_TYPE_DIRECTIVE);
        return RESULT_SUCCESS;
    }

    @Override
    public int onFileReceive(String remoteDeviceId, String srcModule, String path, String extInfo) {
        Logger.debug(TAG, "receive file success");
        return RESULT_SUCCESS;
    }

    @Override
    public int onStreamReceive(String remoteDeviceId, String srcModule, DataPayload dataPayload, String extInfo) {
        Logger.debug(TAG, "receive stream success");
        return RESULT_SUCCESS;
    }

    @Override
    public int onSendFileStateUpdate(String remoteDeviceId, String srcModule, int state, String extInfo) {
        Logger.debug(TAG, "onSendFileStateUpdate");
        return RESULT_SUCCESS;
    }

    @Override
    public String onCommonUpdate(String extInfo) {
        Logger.debug(TAG, "onCommonUpdate");
        return "";
    }
}
