/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The profile of one device; its id is its device id.
 */
public class DeviceProfile extends AbstractProfileValue implements Parcelable {
    public static final Creator<DeviceProfile> CREATOR = new Creator<DeviceProfile>() {
        @Override
        public DeviceProfile createFromParcel(Parcel source) {
            DeviceProfile profile = new DeviceProfile();
            profile.readFrom(source);
            return profile;
        }

        @Override
        public DeviceProfile[] newArray(int size) {
            return new DeviceProfile[size];
        }
    };

    private String type;

    @Override
    public String getId() {
        return getDeviceId();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    void readFrom(Parcel source) {
        readValue(source);
        type = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeValue(dest);
        dest.writeString(type);
    }
}
