/*
 * Identifies an ability by device id, bundle name and ability name, and moves it through a Parcel.
 * The Parcel order is bundleName, abilityName, deviceId, which differs from declaration order.
 * equals and hashCode both use all three fields, so equal instances hash alike.
 */
package com.huawei.ohos.localability.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AbilityInfo implements Parcelable {
    public String deviceId = "";

    public String bundleName = "";

    public String abilityName = "";

    public static final Creator<AbilityInfo> CREATOR = new Creator<AbilityInfo>() {
        @Override
        public AbilityInfo createFromParcel(Parcel in) {
            return new AbilityInfo(in);
        }

        @Override
        public AbilityInfo[] newArray(int size) {
            // A negative size yields null instead of an array.
            return size >= 0 ? new AbilityInfo[size] : null;
        }
    };

    /**
     * Must mirror writeToParcel's order. AbilityRequest.outObject writes the same three strings in
     * the same order, and this constructor reads them back.
     */
    public AbilityInfo(Parcel in) {
        bundleName = in.readString();
        abilityName = in.readString();
        deviceId = in.readString();
    }

    public AbilityInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AbilityInfo)) {
            return false;
        }

        final AbilityInfo tempInfo = (AbilityInfo) object;
        return Objects.equals(deviceId, tempInfo.deviceId)
                && Objects.equals(bundleName, tempInfo.bundleName)
                && Objects.equals(abilityName, tempInfo.abilityName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, bundleName, abilityName);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(bundleName);
        out.writeString(abilityName);
        out.writeString(deviceId);
    }
}
