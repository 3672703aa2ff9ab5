/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet.HwConnection). The soft bus is not
 * rebuilt and there is no network: publishing a service and registering a data callback are
 * acknowledged with SUCCESS, but no remote device can be reached, so no callback is ever called,
 * connecting fails with FAIL_INTERNAL and sending, accepting, rejecting or disconnecting a device
 * fails with FAIL_NOT_CONNECTED.
 */
package com.huawei.softnet;

import android.content.Context;

import com.huawei.softnet.connect.ConnectOption;
import com.huawei.softnet.connect.ConnectionCallback;
import com.huawei.softnet.connect.DataCallback;
import com.huawei.softnet.connect.DataPayload;
import com.huawei.softnet.connect.PublishOption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One module's connection to the soft bus. Every call returns a result code.
 */
public class HwConnection {
    public static final int SUCCESS = 0;
    public static final int FAIL_INTERNAL = -1;
    public static final int FAIL_INVALID_PARAMS = -4;
    public static final int FAIL_NOT_CONNECTED = -7;

    private static final Map<String, HwConnection> INSTANCES = new ConcurrentHashMap<>();

    private HwConnection(String moduleName) {
    }

    public static HwConnection getInstance(Context context, String moduleName) {
        return INSTANCES.computeIfAbsent(moduleName == null ? "" : moduleName, HwConnection::new);
    }

    public int publishService(String module, PublishOption option, ConnectionCallback callback) {
        if (module == null || option == null || callback == null) {
            return FAIL_INVALID_PARAMS;
        }
        return SUCCESS;
    }

    public int registerDataCallback(String module, String remoteDeviceId, String remoteModule,
        DataCallback callback) {
        if (module == null || callback == null) {
            return FAIL_INVALID_PARAMS;
        }
        return SUCCESS;
    }

    public int connectDevice(String udid, String remoteDeviceId, String module, ConnectOption option,
        ConnectionCallback callback) {
        if (module == null || option == null || callback == null) {
            return FAIL_INVALID_PARAMS;
        }
        return FAIL_INTERNAL;
    }

    public int acceptConnect(String module, String remoteDeviceId, String sessionId, DataCallback callback) {
        return FAIL_NOT_CONNECTED;
    }

    public int rejectConnect(String module, String remoteDeviceId, String sessionId) {
        return FAIL_NOT_CONNECTED;
    }

    public int disconnectDevice(String module, String remoteDeviceId, String sessionId) {
        return FAIL_NOT_CONNECTED;
    }

    public int disconnectAll() {
        return SUCCESS;
    }

    public int sendByte(String module, String remoteDeviceId, String sessionId, byte[] data, int length,
        String type) {
        return FAIL_NOT_CONNECTED;
    }

    public int sendBlock(String module, String remoteDeviceId, String sessionId, byte[] data, int length,
        String type) {
        return FAIL_NOT_CONNECTED;
    }

    public int sendFile(String module, String remoteDeviceId, String sessionId, String remoteModule,
        String filePath, String extInfo) {
        return FAIL_NOT_CONNECTED;
    }

    public int sendStream(String module, String remoteDeviceId, String sessionId, DataPayload stream,
        String extInfo) {
        return FAIL_NOT_CONNECTED;
    }
}
