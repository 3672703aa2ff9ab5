/*
 * Holds a screen status string, a battery percentage and a battery charging status, and carries
 * them across process boundaries through Android's Parcel mechanism. The three public string
 * constants name these fields as keys. writeToParcel and the Parcel constructor must use the same
 * field order (screen status, then charging status, then percentage), or values read back land in
 * the wrong fields.
 */
package com.huawei.forecast.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 携带设备状态信息的属性类
 */
@DecisionflowImportable
public class DeviceStatusBean implements Parcelable {
    /**
     * 屏幕状态 String类型取值
     */
    public static final String SCREEN_STATUS = "SCREEN_STATUS";
    /**
     * 电池电量百分比 double类型取值
     */
    public static final String BATTERY_PERCENT = "BATTERY_PERCENT";

    /**
     * 电池充电状态，int类型
     */
    public static final String BATTERY_STATUS = "BATTERY_STATUS";
    /**
     * 屏幕状态 String类型取值
     */
    private String screenStatus;
    /**
     * 电池电量百分比 double类型取值
     */
    private double batteryPercent;
    /**
     * 电池充电状态，int类型
     */
    private int batteryStatus;

    public double getBatteryPercent() {
        return batteryPercent;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public String getScreenStatus() {
        return screenStatus;
    }

    public void setBatteryPercent(double batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    @DecisionflowImportable
    public void setScreenStatus(String screenStatus) {
        this.screenStatus = screenStatus;
    }

    /**
     * Platform factory used during unmarshalling; createFromParcel delegates to the Parcel
     * constructor, so it depends on the same write order as writeToParcel.
     */
    public static final Creator<DeviceStatusBean> CREATOR = new Creator<DeviceStatusBean>() {
        @Override
        public DeviceStatusBean createFromParcel(Parcel in) {
            return new DeviceStatusBean(in);
        }

        @Override
        public DeviceStatusBean[] newArray(int size) {
            return new DeviceStatusBean[size];
        }
    };

    public DeviceStatusBean() {
    }

    public DeviceStatusBean(@NonNull Parcel in) {
        this.screenStatus = in.readString();
        this.batteryStatus = in.readInt();
        this.batteryPercent = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the reads in the Parcel constructor: string, then int, then double.
        dest.writeString(this.screenStatus);
        dest.writeInt(this.batteryStatus);
        dest.writeDouble(this.batteryPercent);
    }
}
