/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The characteristics of one service of a device.
 */
public class ServiceCharacteristicProfile extends AbstractProfileValue implements Parcelable {
    public static final Creator<ServiceCharacteristicProfile> CREATOR = new Creator<ServiceCharacteristicProfile>() {
        @Override
        public ServiceCharacteristicProfile createFromParcel(Parcel source) {
            ServiceCharacteristicProfile profile = new ServiceCharacteristicProfile();
            profile.readValue(source);
            return profile;
        }

        @Override
        public ServiceCharacteristicProfile[] newArray(int size) {
            return new ServiceCharacteristicProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeValue(dest);
    }
}
