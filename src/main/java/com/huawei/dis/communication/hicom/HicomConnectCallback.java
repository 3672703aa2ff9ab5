/*
 * Connection callback that Hicom.connectAndSend passes to HicomHelper.connectDevice2. On success
 * it marks the device connected and posts a Scheduler task that sends the data queued for that
 * device. On failure it clears the cache entry, takes the queued data without sending it and
 * notifies every registered failure listener. Other states only clear the entry and take the data.
 * Callbacks whose extInfo lacks encrypt 1 are ignored and leave the cache unchanged.
 */
package com.huawei.dis.communication.hicom;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.data.DisConstant;
import com.huawei.dis.data.TransferData;
import com.huawei.schedule.Scheduler;
import com.huawei.softnet.connect.ConnectionCallback;

import java.util.List;
import java.util.Map;

/**
 * 自定义HICOM的连接回调
 */
public class HicomConnectCallback implements ConnectionCallback {
    private static final String TAG = "HicomConnectCallback";

    /**
     * Held by reference, not copied, so listeners added to the shared map after construction are
     * notified too.
     */
    private Map<String, HicomFailListener> failCallbacks;

    /**
     * 构造连接回调
     *
     * @param failCallbacks 连接失败的回调缓存, 连接失败后逐个通知
     */
    public HicomConnectCallback(Map<String, HicomFailListener> failCallbacks) {
        this.failCallbacks = failCallbacks;
    }

    /**
     * Each queued item is sent with the same authForm and encrypt options as a direct send in
     * Hicom.
     */
    private static void sendCachedData(String remoteDeviceId) {
        List<TransferData> cachedData = HicomHelper.takePendingData(remoteDeviceId);
        for (TransferData transferData : cachedData) {
            String module = DisConstant.MODULE_NAME;
            HicomHelper.sendDataToTarget(module, module, transferData,
                    "{\"authForm\":1, \"encrypt\":1}");
        }
    }

    @Override
    public void onConnectionInit(String remoteDeviceId, String remoteModule, String extInfo) {
        Logger.debug(TAG, "onConnectionInit");
        if (TextUtils.isEmpty(remoteDeviceId) || TextUtils.isEmpty(remoteModule)) {
            Logger.warn(TAG, "remoteDeviceId or remoteModule is empty in onConnectionInit");
            return;
        }

        if (!Hicom.isEncryptEnabled(extInfo)) {
            return;
        }

        HicomHelper.registerDataCallback(remoteModule, remoteDeviceId, remoteModule, new HicomDataCallback());
    }

    @Override
    public void onConnectionStateUpdate(String remoteDeviceId, String remoteModule, int state, String extInfo) {
        if (TextUtils.isEmpty(remoteDeviceId) || TextUtils.isEmpty(remoteModule)) {
            Logger.warn(TAG, "remoteDeviceId or remoteModule or para is empty in onConnectionStateUpdate");
            return;
        }

        if (!Hicom.isEncryptEnabled(extInfo)) {
            return;
        }

        ConnectState connectState = ConnectState.valueOf(state);
        Logger.info(TAG, "onConnectionStateUpdate state %d", state);

        if (connectState == ConnectState.CONNECT_SUCCESS) {
            Hicom.putConnectState(remoteDeviceId, ConnectState.CONNECT_SUCCESS);
            // The cache is updated before the flush is posted, so a connectAndSend issued
            // meanwhile sends directly instead of reconnecting.
            Scheduler.getInstance().postThreadTask(Dis.getInstance(),
                    () -> sendCachedData(remoteDeviceId));
        } else if (connectState == ConnectState.CONNECT_FAILED) {
            Hicom.removeConnectState(remoteDeviceId);
            // The returned data is ignored, so nothing queued for the failed device is sent.
            HicomHelper.takePendingData(remoteDeviceId);
            for (HicomFailListener failCallBack : failCallbacks.values()) {
                // Each listener receives a new empty Bundle as its extra information.
                failCallBack.onConnectFailed(remoteDeviceId, new Bundle());
            }
        } else {
            Hicom.removeConnectState(remoteDeviceId);
            HicomHelper.takePendingData(remoteDeviceId);
        }
    }
}
