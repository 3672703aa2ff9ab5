/*
 * Stand-in for the distributed device SDK's device manager (com.huawei.hwddmp.client). The soft
 * bus is not rebuilt and there is no network: binding succeeds at once, and no node is known, so
 * no node id resolves to a udid.
 */
package com.huawei.hwddmp.client;

import android.content.Context;

/**
 * Watches the devices on the soft bus.
 */
public class DeviceManager {
    private final ServiceConnectionListener listener;
    private volatile boolean isBound;

    public DeviceManager(Context context, ServiceConnectionListener listener) {
        this.listener = listener;
    }

    public boolean bindDevMonitor() {
        isBound = true;
        if (listener != null) {
            listener.onServiceConnected();
        }
        return true;
    }

    public void unbindDevMonitor() {
        if (isBound) {
            isBound = false;
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    }

    /**
     * The udid of the node; empty, as no node is known.
     */
    public String getUdidByNodeId(String nodeId) {
        return "";
    }

    /**
     * Told when the device monitor connects and disconnects.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
