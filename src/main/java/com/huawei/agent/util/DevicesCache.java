/*
 * Process-wide singleton that collects DeviceInfo lists and hands out copies of them.
 */
package com.huawei.agent.util;

import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class DevicesCache {
    private final static DevicesCache INSTANCE = new DevicesCache();

    private List<DeviceInfo> cacheDevices = new ArrayList<>();

    private DevicesCache() {
    }

    public static DevicesCache getInstance() {
        return INSTANCE;
    }

    public void setCacheDevices(List<DeviceInfo> cacheDevices) {
        if (cacheDevices == null) {
            return;
        }

        // Appends instead of replacing, so callers must call clear first to reset the cache; null
        // input is ignored.
        this.cacheDevices.addAll(cacheDevices);
    }

    public List<DeviceInfo> getCacheDevices() {
        // Returns a copy, so callers cannot change the cached list through it.
        return new ArrayList<>(cacheDevices);
    }

    public boolean isEmpty() {
        return cacheDevices.isEmpty();
    }

    public void clear() {
        cacheDevices.clear();
    }
}
