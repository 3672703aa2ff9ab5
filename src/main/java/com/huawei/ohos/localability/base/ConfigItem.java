/*
 * Parcelable key-value pair; both strings default to empty.
 */
package com.huawei.ohos.localability.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of an ability's config: a key and its value.
 */
public class ConfigItem implements Parcelable {
    /**
     * Android needs this public static CREATOR field to rebuild items from a parcel.
     */
    public static final Creator<ConfigItem> CREATOR = new Creator<ConfigItem>() {
        @Override
        public ConfigItem createFromParcel(Parcel in) {
            return new ConfigItem(in);
        }

        @Override
        public ConfigItem[] newArray(int size) {
            return new ConfigItem[size];
        }
    };

    public String key = "";

    public String value = "";

    public ConfigItem() {
    }

    /**
     * Reads key and then value, the order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected ConfigItem(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(value);
    }
}
