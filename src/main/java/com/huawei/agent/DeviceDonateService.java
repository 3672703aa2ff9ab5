/*
 * Receives device-list change callbacks from the profile service and passes each non-null list to
 * DeviceDonateUtil, which reports it in the background; changes to device info alone are ignored.
 */
package com.huawei.agent;

import com.huawei.common.util.Logger;
import com.huawei.profile.ProfileListener;
import com.huawei.profile.data.DeviceInfo;

import java.util.List;
import java.util.Map;

public class DeviceDonateService implements ProfileListener {
    private static final String TAG = "DeviceDonateService";

    @Override
    public void onDeviceListChange(List<DeviceInfo> deviceList,
        Map<String, List<String>> deviceActions, DeviceInfo localInfo) {
        // A null list is logged and dropped, so no report task is queued.
        if (deviceList == null) {
            Logger.warn(TAG, "onDeviceListChange() device list is null.");
            return;
        }
        Logger.debug(TAG, "Donate devices");
        DeviceDonateUtil.donateDevices(deviceList);
    }

    @Override
    public void onDevicesInfoChange(List<DeviceInfo> deviceList,
        Map<String, List<String>> deviceActions, DeviceInfo localInfo) {}
}
