/*
 * Manages subscriptions to device-list changes from the profile service and holds the name and
 * type of the current device, which other code sets and reads. subscribeDevices registers both
 * DeviceChangeListener and DeviceDonateService with the same parameters and then runs two device
 * queries. unsubscribeDevices removes both registrations. Each method takes a client from
 * DeviceProfileCpt, returns early if it is not connected, and disconnects at the end.
 */
package com.huawei.agent;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.agent.listener.DeviceChangeListener;
import com.huawei.common.util.Logger;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.data.DeviceType;
import com.huawei.profile.util.DevProfileCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设备池，记录发现设备列表变化
 */
public class DevicePoolHelper {
    private static final String TAG = "DevicePoolHelper";
    /**
     * Volatile so a value set on one thread is seen by readers on other threads. The default is
     * empty rather than null, which matches the NonNull getter.
     */
    private volatile String currentDeviceName = "";
    private volatile DeviceType currentDeviceType = DeviceType.UNKNOWN;

    @NonNull
    public String getCurrentDeviceName() {
        return currentDeviceName;
    }

    @NonNull
    public DeviceType getCurrentDeviceType() {
        return currentDeviceType;
    }

    /**
     * 初始化
     */
    public void subscribeDevices() {
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        if (!profileClient.hasConnected()) {
            Logger.warn(TAG, "Profile connect failed");
            return;
        }
        // A registration of DeviceChangeListener under code 3 is removed before subscribing. The
        // flag records whether that succeeded, so a failed removal is tried again on the next
        // call.
        if (!DeviceProfileCpt.getInstance().isUnsubedPastWays()) {
            boolean unsubscribeResult = DeviceProfileCpt.getInstance()
                .unsubscribeDeviceList(profileClient, 3,
                    DeviceChangeListener.class.getName(), null);
            DeviceProfileCpt.getInstance().setUnsubedPastWays(unsubscribeResult);
        }
        // Limits the subscription to these four device fields. The same bundle is passed to both
        // registrations below.
        Bundle parameters = new Bundle();
        parameters.putStringArrayList("subscribeDeviceInfo",
            new ArrayList<>(Arrays.asList("trustGroupInfo",
                "curComType", "curConnCap",
                "devName")));
        DeviceProfileCpt.getInstance()
            .subscribeDeviceList(profileClient, 12, DeviceChangeListener.class.getName(),
                parameters);
        DeviceProfileCpt.getInstance()
            .subscribeDeviceList(profileClient, 12, DeviceDonateService.class.getName(),
                parameters);
        DeviceProfileCpt.getInstance().queryAndUpdateDevices(profileClient, 4, null);
        DeviceProfileCpt.getInstance()
            .queryDevicesWithFilter(profileClient, 8, null,
                DevProfileCommonUtil::isPublicDevice);
        // Disconnecting has to come after every profile call above, because all of them use this
        // client.
        profileClient.disconnect();
    }

    public void setCurrentDeviceName(String currentDeviceName) {
        this.currentDeviceName = currentDeviceName;
    }

    public void setCurrentDeviceType(DeviceType currentDeviceType) {
        this.currentDeviceType = currentDeviceType;
    }

    /**
     * 取消订阅
     */
    public void unsubscribeDevices() {
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        if (!profileClient.hasConnected()) {
            Logger.warn(TAG, "Profile connect failed in unInit");
            return;
        }
        DeviceProfileCpt.getInstance()
            .unsubscribeDeviceList(profileClient, 12,
                DeviceChangeListener.class.getName(), null);
        DeviceProfileCpt.getInstance()
            .unsubscribeDeviceList(profileClient, 12,
                DeviceDonateService.class.getName(), null);
        profileClient.disconnect();
    }
}
