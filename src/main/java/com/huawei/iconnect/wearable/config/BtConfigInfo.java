/*
 * Carries a wearable's Bluetooth configuration as a mutable bean that can pass through a Parcel:
 * protocol, vendor, model, version, two action names and three boolean switches. The no-argument
 * constructor sets the defaults, setters overwrite them, and the copy constructor duplicates every
 * field. writeToParcel and CREATOR.createFromParcel must agree on one field order, with each
 * boolean carried as a single byte.
 */
package com.huawei.iconnect.wearable.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BtConfigInfo implements Parcelable {
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    /**
     * Rebuilds an instance by reading in writeToParcel's order, then applies each value through
     * the setters on a default-constructed object. A null parcel yields null instead of an
     * exception.
     */
    public static final Creator<BtConfigInfo> CREATOR = new Creator<BtConfigInfo>() {
        @Override
        public BtConfigInfo createFromParcel(Parcel parcel) {
            if (parcel == null) {
                return null;
            }
            String protocol = parcel.readString();
            String vendor = parcel.readString();
            String model = parcel.readString();
            String action = parcel.readString();
            // Any nonzero byte reads as true, which matches the 1 and 0 written for true and
            // false.
            final boolean autoDownload = parcel.readByte() != 0;
            final boolean needGuide = parcel.readByte() != 0;
            String scoAction = parcel.readString();
            String version = parcel.readString();
            final boolean reconnect = parcel.readByte() != 0;
            // The loop below overwrites every default set by the constructor, so the result
            // depends only on the parcel contents.
            BtConfigInfo configInfo = new BtConfigInfo();
            configInfo.setProtocol(protocol);
            configInfo.setVendor(vendor);
            configInfo.setModel(model);
            configInfo.setAction(action);
            configInfo.setAutoDownload(autoDownload);
            configInfo.setNeedGuide(needGuide);
            configInfo.setScoAction(scoAction);
            configInfo.setVersion(version);
            configInfo.setReconnect(reconnect);
            return configInfo;
        }

        @Override
        public BtConfigInfo[] newArray(int size) {
            return new BtConfigInfo[size];
        }
    };
    private String action;
    private boolean autoDownload;
    private String model;
    private boolean needGuide;
    private String protocol;
    private boolean reconnect;
    private String scoAction;
    private String vendor;
    private String version;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: protocol, vendor, model, action, autoDownload, needGuide,
        // scoAction, version, reconnect. Changing it without changing createFromParcel misreads
        // every later field.
        dest.writeString(this.protocol);
        dest.writeString(this.vendor);
        dest.writeString(this.model);
        dest.writeString(this.action);
        dest.writeByte(this.autoDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needGuide ? (byte) 1 : (byte) 0);
        dest.writeString(this.scoAction);
        dest.writeString(this.version);
        dest.writeByte(this.reconnect ? (byte) 1 : (byte) 0);
    }

    public String getAction() {
        return this.action;
    }

    public String getModel() {
        return this.model;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getScoAction() {
        return this.scoAction;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isNeedGuide() {
        return this.needGuide;
    }

    public boolean isReconnect() {
        return this.reconnect;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNeedGuide(boolean needGuide) {
        this.needGuide = needGuide;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setScoAction(String scoAction) {
        this.scoAction = scoAction;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists all nine fields; the needGuide value is labelled need_guide.
        return "BtConfigInfo{protocol='" + this.protocol + '\'' + ", vendor='" + this.vendor + '\'' + ", model='" + this.model + '\'' + ", version='" + this.version + '\'' + ", action='" + this.action + '\'' + ", reconnect=" + this.reconnect + ", autoDownload=" + this.autoDownload + ", scoAction=" + this.scoAction + ", need_guide=" + this.needGuide + '}';
    }

    /**
     * All text fields start empty except action, which starts as "setup". autoDownload and
     * needGuide start true, and reconnect starts false.
     */
    public BtConfigInfo() {
        this.protocol = "";
        this.vendor = "";
        this.model = "";
        this.version = "";
        this.action = "setup";
        this.reconnect = false;
        this.autoDownload = true;
        this.scoAction = "";
        this.needGuide = true;
    }

    /**
     * Copies all nine fields, sharing the string references since strings are immutable. Passing
     * null throws a NullPointerException on the first field access.
     */
    public BtConfigInfo(BtConfigInfo configInfo) {
        this.protocol = configInfo.protocol;
        this.vendor = configInfo.vendor;
        this.model = configInfo.model;
        this.version = configInfo.version;
        this.action = configInfo.action;
        this.reconnect = configInfo.reconnect;
        this.autoDownload = configInfo.autoDownload;
        this.scoAction = configInfo.scoAction;
        this.needGuide = configInfo.needGuide;
    }
}
