/*
 * Holds the four identity fields shared by DeviceAbility and FilteredDeviceAbility; there are no
 * setters here, so the subclasses fill them in their constructors.
 */
package com.huawei.hosp.device;

import com.huawei.common.util.CommonUtil;

public class BaseDeviceAbility {
    /**
     * 设备id
     * 对于多设备来说，该值是唯一的
     */
    protected String deviceId;

    /**
     * 设备名
     */
    protected String deviceName;

    /**
     * 设备类型
     */
    protected String deviceType;

    /**
     * 设备网络id
     */
    protected String networkId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        // Device id and network id pass through CommonUtil.anonymous before printing, while name
        // and type are printed as stored.
        return "DeviceAbility {" + "deviceId='" + CommonUtil.anonymous(deviceId) + '\'' + ", deviceName='" + deviceName + '\''
               + ", deviceType='" + deviceType + '\'' + ", networkId='" + CommonUtil.anonymous(networkId) + '\'' + '}';
    }
}
