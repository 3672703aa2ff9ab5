/*
 * Callback contract for config operations on one Bluetooth device, identified by its address.
 * IConnectOperation relays helper-service events to it: notifyConfigChange reaches
 * onGateSuccessed, cancelConfig reaches onGetDataFailed, updateConfig reaches onSetConfigFailed
 * and saveConfig reaches onSetConfigSuccessed. Each call passes the address, and the config pair
 * also passes the config string. Implementations are called while IConnectOperation holds its
 * lock.
 */
package com.huawei.iconnect.wearable;

public interface IConnectInterface {

    /**
     * Callback represents the success of the getting modify device data results.
     * The interface will be called after the getting modify device data command
     * has been issued successfully.
     *
     * @param addr The bluetooth addr of the device.
     */
    void onGateSuccessed(String addr);

    /**
     * Callback represents the failure of the getting modify device data results.
     * The interface will be called when there is an error in sending the getting modify
     * device data command.
     *
     * @param addr The bluetooth addr of the device.
     */
    void onGetDataFailed(String addr);

    /**
     * Callback represents the failure of the set config results.
     * The interface will be called when there is an error in sending the set config command.
     *
     * @param addr The bluetooth addr of the device.
     * @param config The wearabledevice config.
     */
    void onSetConfigFailed(String addr, String config);

    /**
     * Callback represents the success of the set config results.
     * The interface will be called when the set config command has been issued successfully.
     *
     * @param addr The bluetooth addr of the device.
     * @param config The wearabledevice config.
     */
    void onSetConfigSuccessed(String addr, String config);
}
