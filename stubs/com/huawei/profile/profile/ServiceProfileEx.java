/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service of a device, identified by its service id, with its characteristics.
 */
public class ServiceProfileEx extends AbstractProfileValue implements Parcelable {
    public static final Creator<ServiceProfileEx> CREATOR = new Creator<ServiceProfileEx>() {
        @Override
        public ServiceProfileEx createFromParcel(Parcel source) {
            ServiceProfileEx profile = new ServiceProfileEx();
            profile.readValue(source);
            profile.characters = source.readInt() != 0
                ? ServiceCharacteristicProfile.CREATOR.createFromParcel(source) : null;
            return profile;
        }

        @Override
        public ServiceProfileEx[] newArray(int size) {
            return new ServiceProfileEx[size];
        }
    };

    private ServiceCharacteristicProfile characters;

    public ServiceCharacteristicProfile getCharacters() {
        return characters;
    }

    public void setCharacters(ServiceCharacteristicProfile characters) {
        this.characters = characters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeValue(dest);
        if (characters != null) {
            dest.writeInt(1);
            characters.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }
}
