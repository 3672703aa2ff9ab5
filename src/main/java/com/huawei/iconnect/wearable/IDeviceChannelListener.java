/*
 * Callbacks for a device channel keyed by Bluetooth address: connection, disconnection and
 * incoming raw bytes.
 */
package com.huawei.iconnect.wearable;

public interface IDeviceChannelListener {
    void onDeviceConnected(String addr);

    void onDeviceDisconnected(String addr);

    /**
     * It is recommended not the time-consuming operation to deal with this call back
     */
    void onDataReceived(String addr, byte[] data);
}
