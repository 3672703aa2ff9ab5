/*
 * Orders devices by id, then moves the devices in the use-count list ahead of the rest, most
 * chosen first, through sortByReference.
 */
package com.huawei.hosp.sort;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.UserAction;
import com.huawei.hosp.database.UserActionDao;
import com.huawei.hosp.device.DeviceAbility;

import java.util.Collections;
import java.util.List;

public class MfuDeviceSorter extends DeviceSorter {
    /**
     * A failed query gives an empty list, which sortByReference logs and skips, so id order is
     * kept.
     */
    private void sortByMfu(List<DeviceAbility> devices) {
        List<UserAction> mfuDevices = new UserActionDao().listByCountDesc().orElse(Collections.emptyList());
        Logger.info(TAG, "sortByMfu, mfu devices = %s.", mfuDevices);
        sortByReference(devices, mfuDevices);
    }

    @Override
    public void sort(List<DeviceAbility> devices) {
        super.sort(devices);
        sortByMfu(devices);
        Logger.info(TAG, "mfu sort end, devices = %s.", describeDevices(devices));
    }
}
