/*
 * Mutable holder for one reported device, holding its id, type, name, list type and report time,
 * with a compact printed form that anonymizes the id. The constructor and the builder constructor
 * are package-private, so code outside this package creates instances through builder(), the
 * chained setters and build().
 */
package com.huawei.agent.data;

import com.huawei.common.util.CommonUtil;

import java.util.Locale;

public class DonateDeviceInfo {
    private static final String TAG = "DonateDeviceInfo";

    private String deviceId;

    private String deviceType;

    private String devName;

    private int devListType;

    private long devReportTime;

    /**
     * Stores the values as given, with no validation.
     */
    DonateDeviceInfo(String deviceId, String deviceType, String devName, int devListType, long devReportTime) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.devName = devName;
        this.devListType = devListType;
        this.devReportTime = devReportTime;
    }

    /**
     * Each call returns a fresh builder; fields left unset stay null, 0 or 0L in the built object.
     */
    public static DonateDeviceInfoBuilder builder() {
        return new DonateDeviceInfoBuilder();
    }

    public int getDevListType() {
        return devListType;
    }

    public String getDevName() {
        return devName;
    }

    public long getDevReportTime() {
        return devReportTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDevListType(int devListType) {
        this.devListType = devListType;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevReportTime(long devReportTime) {
        this.devReportTime = devReportTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Example: list type 2, type TV, name Den and time 1000 print as 2|TV-Den-[x]:1000, where
        // x is CommonUtil.anonymous(deviceId). Locale.ENGLISH keeps the digits ASCII whatever the
        // default locale is.
        return String.format(Locale.ENGLISH, "%d|%s-%s-[%s]:%d", devListType, deviceType, devName,
            CommonUtil.anonymous(deviceId), devReportTime);
    }

    /**
     * Each setter returns this, so calls chain in any order. build copies the current values, so
     * one builder can produce several instances.
     */
    public static class DonateDeviceInfoBuilder {
        private String deviceId;

        private String deviceType;

        private String devName;

        private int devListType;

        private long devReportTime;

        DonateDeviceInfoBuilder() {
        }

        public DonateDeviceInfo build() {
            return new DonateDeviceInfo(this.deviceId, this.deviceType, this.devName, this.devListType,
                this.devReportTime);
        }

        public DonateDeviceInfoBuilder devListType(int devListType) {
            this.devListType = devListType;
            return this;
        }

        public DonateDeviceInfoBuilder devName(String devName) {
            this.devName = devName;
            return this;
        }

        public DonateDeviceInfoBuilder devReportTime(long devReportTime) {
            this.devReportTime = devReportTime;
            return this;
        }

        public DonateDeviceInfoBuilder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public DonateDeviceInfoBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        @Override
        public String toString() {
            return "DonateDeviceInfo.DonateDeviceInfoBuilder(deviceId=" + this.deviceId + ", deviceType="
                + this.deviceType + ", devName=" + this.devName + ", devListType=" + this.devListType
                + ", devReportTime=" + this.devReportTime + ")";
        }
    }
}
