/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile of one device together with its services.
 */
public class DeviceProfileEx extends DeviceProfile {
    public static final Creator<DeviceProfileEx> CREATOR = new Creator<DeviceProfileEx>() {
        @Override
        public DeviceProfileEx createFromParcel(Parcel source) {
            DeviceProfileEx profile = new DeviceProfileEx();
            profile.readFrom(source);
            profile.services.addAll(source.createTypedArrayList(ServiceProfileEx.CREATOR));
            return profile;
        }

        @Override
        public DeviceProfileEx[] newArray(int size) {
            return new DeviceProfileEx[size];
        }
    };

    private final List<ServiceProfileEx> services = new ArrayList<>();

    public List<ServiceProfileEx> getServices() {
        return services;
    }

    public void addService(ServiceProfileEx service) {
        services.add(service);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(services);
    }
}
