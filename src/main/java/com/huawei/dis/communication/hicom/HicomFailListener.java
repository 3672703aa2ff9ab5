package com.huawei.dis.communication.hicom;

import android.os.Bundle;

/**
 * 项目内可注册的hicom连接失败的回调
 */
public interface HicomFailListener {
    /**
     * hicom连接失败的操作
     *
     * @param remoteDeviceId 远端连接失败的deviceId
     * @param extInfo 连接失败的附加信息
     */
    void onConnectFailed(String remoteDeviceId, Bundle extInfo);
}
