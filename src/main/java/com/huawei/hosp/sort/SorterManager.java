/*
 * Dispatches a device list to the sorter registered for its SortType; the constructor builds one
 * shared instance per type.
 */
package com.huawei.hosp.sort;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.SortType;
import com.huawei.hosp.device.DeviceAbility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SorterManager {
    private static final String TAG = "SorterManager";

    private Map<SortType, DeviceSorter> sorters;

    public SorterManager() {
        sorters = new HashMap<>(3);
        sorters.put(SortType.MRU, new MruDeviceSorter());
        sorters.put(SortType.MFU, new MfuDeviceSorter());
        sorters.put(SortType.AI, new AiDeviceSorter());
    }

    /**
     * device sort
     *
     * @param sortType sortType
     * @param devices devices
     */
    public void sort(SortType sortType, List<DeviceAbility> devices) {
        // A null or empty list, or the UNKNOWN type, is logged and ignored. Any type without a
        // registered sorter, including null, leaves the list unsorted without a log.
        if (devices == null || devices.isEmpty() || sortType == SortType.UNKNOWN) {
            Logger.warn(TAG, "sort device meet invalid param");
            return;
        }
        if (sorters != null && sorters.containsKey(sortType)) {
            sorters.get(sortType).sort(devices);
        }
    }
}
