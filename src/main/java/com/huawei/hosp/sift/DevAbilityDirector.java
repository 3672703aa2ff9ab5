package com.huawei.hosp.sift;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FilteredDeviceAbility;
import com.huawei.hosp.sift.base.DevAbilityBuilder;

import java.util.Collections;
import java.util.List;

/**
 * the DevAbilityDirector class
 *
 */
public class DevAbilityDirector {
    private static final String TAG = "DevAbilityDirector";

    private DevAbilityBuilder devBuilder;

    public DevAbilityDirector(@NonNull DevAbilityBuilder devBuilder) {
        this.devBuilder = devBuilder;
    }

    /**
     * produce Device classes.
     *
     * @return the result list of device abilities
     */
    public List<DeviceAbility> produceDevAbility() {
        // Reachable only if null is passed despite the NonNull annotation.
        if (devBuilder == null) {
            Logger.warn(TAG, "devBuilder is null!");
            return Collections.emptyList();
        }
        // Must run before provideDevices, which otherwise returns the builder's initial list.
        devBuilder.buildDevAbility();
        return devBuilder.provideDevices();
    }

    /**
     * produce filtered Devices and the filter codes
     *
     * @return the result list of filtered device abilities
     */
    public List<FilteredDeviceAbility> produceFilteredDevices() {
        if (devBuilder == null) {
            Logger.warn(TAG, "devBuilder is null!");
            return Collections.emptyList();
        }
        return devBuilder.provideFilteredDevices();
    }
}
