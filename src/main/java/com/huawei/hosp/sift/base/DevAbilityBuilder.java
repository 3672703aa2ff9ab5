package com.huawei.hosp.sift.base;

import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FilteredDeviceAbility;

import java.util.List;

/**
 * 设备能力构建接口，用于提供设备能力列表
 */
public interface DevAbilityBuilder {
    /**
     * 构造设备能力对象
     */
    void buildDevAbility();

    /**
     * 提供过滤后的设备能力列表
     *
     * @return FilteredDeviceAbility集合
     */
    List<FilteredDeviceAbility> provideFilteredDevices();

    /**
     * 提供设备能力列表
     *
     * @return DeviceAbility集合
     */
    List<DeviceAbility> provideDevices();
}
