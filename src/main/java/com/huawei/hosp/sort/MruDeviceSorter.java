/*
 * Orders devices by id, then moves the devices in the update-time list ahead of the rest, most
 * recent first, through sortByReference.
 */
package com.huawei.hosp.sort;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.UserAction;
import com.huawei.hosp.database.UserActionDao;
import com.huawei.hosp.device.DeviceAbility;

import java.util.Collections;
import java.util.List;

public class MruDeviceSorter extends DeviceSorter {
    private void sortByMru(List<DeviceAbility> devices) {
        // A failed query gives an empty list, which sortByReference logs and skips, so id order is
        // kept.
        List<UserAction> mruDevices = new UserActionDao().listByUpdateTimeDesc().orElse(Collections.emptyList());
        Logger.info(TAG, "sortByMru, mru devices = %s.", mruDevices);
        sortByReference(devices, mruDevices);
    }

    @Override
    public void sort(List<DeviceAbility> devices) {
        super.sort(devices);
        sortByMru(devices);
        Logger.info(TAG, "mru sort end, devices = %s.", describeDevices(devices));
    }
}
