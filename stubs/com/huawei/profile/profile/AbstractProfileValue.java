/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.profile;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * A profile record: its id, the device it belongs to and its entities (key to value).
 */
public abstract class AbstractProfileValue {
    private String id;
    private String deviceId;
    private final Map<String, Object> profile = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void addEntity(String key, Object value) {
        profile.put(key, value);
    }

    public void addEntities(Map<String, Object> entities) {
        if (entities != null) {
            profile.putAll(entities);
        }
    }

    void writeValue(Parcel dest) {
        dest.writeString(id);
        dest.writeString(deviceId);
        dest.writeMap(profile);
    }

    @SuppressWarnings("unchecked")
    void readValue(Parcel source) {
        id = source.readString();
        deviceId = source.readString();
        profile.clear();
        source.readMap(profile, AbstractProfileValue.class.getClassLoader());
    }
}
