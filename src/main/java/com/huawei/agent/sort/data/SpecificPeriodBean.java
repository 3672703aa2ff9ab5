/*
 * Maps location keys to SpecificLocationBean entries for one period. Gson reads these entries from
 * the JSON field multiLocation, and getSpecificLocation looks them up by key.
 */
package com.huawei.agent.sort.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class SpecificPeriodBean {
    /**
     * A TreeMap by default, so keys iterate in sorted order until the map is replaced.
     */
    @SerializedName("multiLocation")
    private Map<String, SpecificLocationBean> multiLocations = new TreeMap<>();

    /**
     * get keySet
     *
     * @return set
     */
    public Set<String> getMultiLocationKeys() {
        return multiLocations.keySet();
    }

    public Map<String, SpecificLocationBean> getMultiLocations() {
        return multiLocations;
    }

    public boolean isMultiLocationEmpty() {
        return multiLocations.isEmpty();
    }

    public Optional<SpecificLocationBean> getSpecificLocation(String key) {
        // Only a present key yields a value; the stream returns the same entry that a direct get
        // would.
        if (multiLocations.containsKey(key)) {
            return multiLocations.entrySet().stream().filter(e -> e.getKey().equals(key))
                    .map(Map.Entry::getValue).findFirst();
        }
        return Optional.empty();
    }

    public void setMultiLocations(Map<String, SpecificLocationBean> multiLocations) {
        // An empty map is ignored and the previous mappings remain; a null map throws
        // NullPointerException.
        if (multiLocations.isEmpty()) {
            return;
        }
        this.multiLocations = multiLocations;
    }
}
