/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.subscription.deviceinfo;

/**
 * One change to a subscribed device profile: the device and the service that changed.
 */
public class DeviceProfileChange {
    private final String deviceId;
    private final String serviceId;

    public DeviceProfileChange(String deviceId, String serviceId) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
