package com.huawei.profile;

import com.huawei.profile.data.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * Listener of device changes, subscribed to {@link DeviceProfileCpt} by its class name.
 */
public interface ProfileListener {
    /**
     * Devices came online or went offline.
     *
     * @param deviceList current devices
     * @param deviceActions device id to the keys that changed for it
     * @param localInfo the host device, may be null
     */
    void onDeviceListChange(List<DeviceInfo> deviceList, Map<String, List<String>> deviceActions, DeviceInfo localInfo);

    /**
     * The information of known devices changed.
     *
     * @param deviceList current devices
     * @param deviceActions device id to the keys that changed for it
     * @param localInfo the host device, may be null
     */
    void onDevicesInfoChange(List<DeviceInfo> deviceList, Map<String, List<String>> deviceActions, DeviceInfo localInfo);
}
