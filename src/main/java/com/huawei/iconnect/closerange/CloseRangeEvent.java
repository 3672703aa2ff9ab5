/*
 * Carries one close-range detection (address, name, category, signal strength, extra text and
 * flags) across Binder calls as a Parcelable. CREATOR rebuilds it by reading the six fields in
 * exactly the order writeToParcel writes them, so the two methods must change together.
 * ICloseRangeEventListener sends it through this pair, wrapped in a 1/0 null marker.
 */
package com.huawei.iconnect.closerange;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseRangeEvent implements Parcelable {
    private String address;
    private String name;
    private String category;
    private int rssi;
    private String extra;
    private int flags;

    /**
     * A null parcel yields a null event instead of an exception, so callers of createFromParcel
     * must handle a null result.
     */
    public static final Creator<CloseRangeEvent> CREATOR = new Creator<CloseRangeEvent>() {
        @Override
        public CloseRangeEvent createFromParcel(Parcel in) {
            if (in == null) {
                return null;
            }
            CloseRangeEvent info = new CloseRangeEvent();
            info.setAddress(in.readString());
            info.setName(in.readString());
            info.setCategory(in.readString());
            info.setRssi(in.readInt());
            info.setExtra(in.readString());
            info.setFlags(in.readInt());
            return info;
        }

        @Override
        public CloseRangeEvent[] newArray(int size) {
            return new CloseRangeEvent[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public String getExtra() {
        return extra;
    }

    public int getFlags() {
        return flags;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeInt(rssi);
        dest.writeString(extra);
        dest.writeInt(this.flags);
    }
}
