/*
 * Holds the favorite device entries read from the JSON array HiPlayFavoriteDevice and finds one
 * entry by device id.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * HiPlayFavoriteDevice
 *
 */
public class HiPlayFavoriteDeviceBean {
    /**
     * Starts as an empty list, so lookups on a new instance return empty instead of failing.
     */
    @SerializedName("HiPlayFavoriteDevice")
    private List<HiPlayFavoriteBean> favoriteDevices = new ArrayList<>(1);

    public List<HiPlayFavoriteBean> getFavoriteDevices() {
        return favoriteDevices;
    }

    /**
     * 根据设备id查找favoriteBean
     */
    public Optional<HiPlayFavoriteBean> findByDeviceId(String deviceId) {
        // Returns the first entry whose id equals the argument; deviceId must not be null, and
        // entries with a null id never match.
        return favoriteDevices.stream().filter(f -> deviceId.equals(f.getDeviceId())).findFirst();
    }


    public void setFavoriteDevices(List<HiPlayFavoriteBean> favoriteDevices) {
        this.favoriteDevices = favoriteDevices;
    }
}
