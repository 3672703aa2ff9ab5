/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.service;

import android.os.Bundle;

import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.subscription.deviceinfo.DeviceProfileChange;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;

import java.util.List;

/**
 * Told of changes to subscribed device lists and profiles.
 */
public abstract class AbstractSubscribeProfileListener {
    protected abstract void onNotifyDeviceListChange(int deviceType, List<DeviceProfile> deviceList, Bundle extra);

    protected abstract void onNotifyDeviceListInfoChange(int deviceType, List<DeviceProfile> deviceList,
        Bundle extra);

    protected abstract void onNotifyDeviceProfileChange(SubscribeInfo info,
        List<? extends DeviceProfileChange> deviceChangeList, Bundle extra);
}
