/*
 * Immutable record of four strings: the device address, the left and right earbud addresses and a
 * hardware version. Each is set once by the constructor, and null values are stored as given.
 */
package com.huawei.iconnect.wearable.config;

/**
 * Information of a wearable device: its address, the addresses of its left and right true
 * wireless earbuds, and its hardware version.
 */
public class DeviceInfo {
    private final String deviceAddress;

    private final String leftTwsAddress;

    private final String rightTwsAddress;

    private final String hardwareVersion;

    public DeviceInfo(String deviceAddress, String leftTwsAddress, String rightTwsAddress, String hardwareVersion) {
        this.deviceAddress = deviceAddress;
        this.leftTwsAddress = leftTwsAddress;
        this.rightTwsAddress = rightTwsAddress;
        this.hardwareVersion = hardwareVersion;
    }
}
