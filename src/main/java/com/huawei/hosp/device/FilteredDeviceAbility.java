/*
 * Lightweight copy of a DeviceAbility's four identity fields, paired with a list of integer filter
 * codes; the profile data held in DeviceInfo is not carried over.
 */
package com.huawei.hosp.device;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.hosp.PrintUtil;

import java.util.List;

public class FilteredDeviceAbility extends BaseDeviceAbility {
    private static final String TAG = "FilteredDeviceAbility";

    /**
     * Null until setFilterCodes is called; the list is kept by reference, not copied.
     */
    private List<Integer> filterCodes;

    /**
     * 根据设备能力构造
     *
     * @param deviceAbility ability
     */
    public FilteredDeviceAbility(@NonNull DeviceAbility deviceAbility) {
        this.deviceId = deviceAbility.getDeviceId();
        this.deviceType = deviceAbility.getDeviceType();
        this.deviceName = deviceAbility.getDeviceName();
        this.networkId = deviceAbility.getNetworkId();
    }

    public List<Integer> getFilterCodes() {
        return filterCodes;
    }

    public void setFilterCodes(List<Integer> filterCodes) {
        this.filterCodes = filterCodes;
    }

    @Override
    public String toString() {
        // The codes print through PrintUtil.toHexList, while the prefix still reads DeviceAbility,
        // as in the other classes.
        return "DeviceAbility {" + "deviceId='" + CommonUtil.anonymous(deviceId) + '\'' + ", deviceName='" + deviceName + '\''
            + ", deviceType='" + deviceType + '\'' + ", networkId='" + CommonUtil.anonymous(networkId) + '\''
            + ", filterCodes='" + PrintUtil.toHexList(filterCodes) + '\'' + '}';
    }
}
