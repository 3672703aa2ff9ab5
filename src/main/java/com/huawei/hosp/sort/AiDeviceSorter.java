/*
 * Orders devices as MfuDeviceSorter does, by id and then by how often each was chosen. It then
 * lifts the single most recently used device that is still present to the front.
 */
package com.huawei.hosp.sort;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.UserAction;
import com.huawei.hosp.database.UserActionDao;
import com.huawei.hosp.device.DeviceAbility;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AiDeviceSorter extends MfuDeviceSorter {
    // moves only the most recently used device that is present to the front
    private void sortByMru(List<DeviceAbility> devices) {
        List<UserAction> mruDevices = new UserActionDao().listByUpdateTimeDesc().orElse(Collections.emptyList());
        Logger.info(TAG, "sortByMru, mru devices = %s.", mruDevices);
        if (mruDevices != null && !mruDevices.isEmpty()) {
            // Walks the update-time list newest first and stops at the first device present. For
            // example, MFU order [B, A, C] with recent list [D, C, A] skips D and moves C up,
            // giving [C, B, A].
            for (int i = 0, len = mruDevices.size(); i < len; ++i) {
                Optional<DeviceAbility> deviceAbilityOptional = findDeviceById(mruDevices.get(i).getDeviceId(), devices);
                if (deviceAbilityOptional.isPresent()) {
                    moveToFront(deviceAbilityOptional.get(), devices);
                    break;
                }
            }
        } else {
            Logger.warn(TAG, "mruDevices is empty.");
        }
    }

    @Override
    public void sort(List<DeviceAbility> devices) {
        super.sort(devices);
        sortByMru(devices);
        Logger.info(TAG, "ai sort end, devices = %s.", describeDevices(devices));
    }
}
