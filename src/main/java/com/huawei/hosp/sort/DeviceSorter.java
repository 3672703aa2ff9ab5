/*
 * Gives the base ordering by device id plus the helpers subclasses reorder with: findDeviceById
 * with moveToFront lifts single devices, sortByReference applies a ranked UserAction list, and
 * describeDevices renders anonymized ids for logs. Every reorder mutates the caller's list, so it
 * must be modifiable.
 */
package com.huawei.hosp.sort;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hosp.data.UserAction;
import com.huawei.hosp.device.BaseDeviceAbility;
import com.huawei.hosp.device.DeviceAbility;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DeviceSorter implements ISorter<DeviceAbility> {
    protected static final String TAG = "DeviceSorter";

    /**
     * Sorts a copy by id, with a null device or id compared as an empty string, then writes the
     * order back into the same list. For example, ids b, a, null become null, a, b.
     */
    private void sortByDeviceId(@NonNull List<DeviceAbility> devices) {
        List<DeviceAbility> sortedDevices = devices.stream()
                .sorted((device1, device2) -> Optional.ofNullable(device1).map(DeviceAbility::getDeviceId).orElse("")
                        .compareTo(Optional.ofNullable(device2).map(DeviceAbility::getDeviceId).orElse("")))
                .collect(Collectors.toList());
        devices.clear();
        devices.addAll(sortedDevices);
    }

    @Override
    public void sort(List<DeviceAbility> devices) {
        Logger.info(TAG, "sort start, devices = %s.", describeDevices(devices));
        sortByDeviceId(devices);
        Logger.debug(TAG, "after sort by deviceId, devices = %s.", describeDevices(devices));
    }

    /**
     * Returns the first device whose id equals deviceId; an empty id or list gives an empty
     * result.
     */
    protected Optional<DeviceAbility> findDeviceById(String deviceId, List<DeviceAbility> devices) {
        if (devices == null || devices.isEmpty() || TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        for (DeviceAbility device : devices) {
            if (deviceId.equals(device.getDeviceId())) {
                return Optional.ofNullable(device);
            }
        }
        return Optional.empty();
    }

    protected String describeDevices(List<DeviceAbility> devices) {
        if (devices == null || devices.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (BaseDeviceAbility device : devices) {
            builder.append(" ").append(CommonUtil.anonymous(device.getDeviceId()));
        }
        return builder.toString().trim();
    }

    /**
     * Walking from the last entry back leaves earlier entries ahead of later ones. For example,
     * devices [A, X, Y] with references [X, Y] become [Y, A, X], then [X, Y, A]. Entries naming
     * absent devices are skipped.
     */
    protected void sortByReference(List<DeviceAbility> devices, List<UserAction> referLists) {
        if (referLists == null || referLists.isEmpty()) {
            Logger.warn(TAG, "referLists is empty.");
            return;
        }
        // 倒序，排在第一位的最常用、最近用过的要放到最前面
        for (int i = referLists.size() - 1; i >= 0; --i) {
            Optional<DeviceAbility> deviceAbilityOptional = findDeviceById(referLists.get(i).getDeviceId(), devices);
            if (deviceAbilityOptional.isPresent()) {
                moveToFront(deviceAbilityOptional.get(), devices);
            }
        }
        Logger.debug(TAG, "after sortByReference, devices = %s.", describeDevices(devices));
    }

    /**
     * Matches by equals and moves the first match to index 0. The loop must stop right after the
     * add, because the list was changed outside the iterator. A device not in the list leaves it
     * unchanged.
     */
    protected void moveToFront(@NonNull DeviceAbility device, @NonNull List<DeviceAbility> devices) {
        for (final Iterator<DeviceAbility> it = devices.iterator(); it.hasNext(); ) {
            final DeviceAbility d = it.next();
            if (device.equals(d)) {
                it.remove();
                devices.add(0, d);
                break;
            }
        }
    }
}
