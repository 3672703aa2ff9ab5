/*
 * Reorders a device list in place so that devices whose ids appear in a reference list come first,
 * in reference order, while the rest keep their relative order behind them. sortByReference looks
 * up each id with getDeviceById and moves the match to the front with updateToHead.
 */
package com.huawei.agent.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * SortUtils.
 */
public class SortUtils {
    private static final String TAG = "SortUtils";

    private SortUtils() {
    }

    /**
     * Linear search returning the first device whose id equals deviceId; a null or empty list or
     * an empty id gives an empty result.
     */
    private static Optional<DeviceInfo> getDeviceById(String deviceId, List<DeviceInfo> devices) {
        if (devices == null || devices.isEmpty() || TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        for (DeviceInfo device : devices) {
            if (deviceId.equals(device.getDeviceId())) {
                return Optional.ofNullable(device);
            }
        }
        return Optional.empty();
    }

    /**
     * Moves the devices named in the reference list to the head of the target list, in reference order.
     *
     * @param targetList target list.
     * @param referLists refer list.
     */
    public static void sortByReference(List<DeviceInfo> targetList, List<String> referLists) {
        if (referLists == null || referLists.isEmpty()) {
            Logger.warn(TAG, "referLists is empty.");
            return;
        }

        // Walking the references from last to first and moving each match to the head leaves the
        // first reference at the front. For example targets [A,B,C] and refs [C,A]: A moves first
        // giving [A,B,C], then C giving [C,A,B]. Ids with no matching device are skipped.
        for (int i = referLists.size() - 1; i >= 0; i--) {
            Optional<DeviceInfo> device = SortUtils.getDeviceById(referLists.get(i), targetList);
            if (device.isPresent()) {
                updateToHead(device.get(), targetList);
            }
        }
    }

    /**
     * whether updated to the top.
     *
     * @param keyDevice deviceInfo.
     * @param targets target.
     */
    public static void updateToHead(@NonNull DeviceInfo keyDevice, @NonNull List<DeviceInfo> targets) {
        Iterator<DeviceInfo> iterator = targets.iterator();
        while (iterator.hasNext()) {
            DeviceInfo device = iterator.next();
            // Matches by equals, so only the first element equal to keyDevice is moved.
            if (Objects.equals(keyDevice, device)) {
                iterator.remove();
                // Adding through the list rather than the iterator invalidates the iterator, so
                // the break that follows is required; another next() would throw
                // ConcurrentModificationException on standard java.util lists.
                targets.add(0, device);
                break;
            }
        }
    }
}
