/*
 * Holds the device list for one location, read by Gson from the JSON field value.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SpecificLocationBean {
    @SerializedName("value")
    private List<HiPlayFavoriteDeviceInfo> locations = new ArrayList<>();

    public List<HiPlayFavoriteDeviceInfo> getLocations() {
        return locations;
    }

    public void setLocations(List<HiPlayFavoriteDeviceInfo> locations) {
        // An empty list is ignored and the current list is kept; a null argument throws
        // NullPointerException.
        if (locations.isEmpty()) {
            return;
        }
        this.locations = locations;
    }

}
