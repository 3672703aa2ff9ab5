/*
 * Flattened device description exchanged with HiPlay and HiCall. transformDeviceInfo turns a
 * profile DeviceInfo into this form, copying ids, type, list type, the extras stored under
 * "HiplayExtraInfo", and a profile map enriched with the same-account flag and the device's
 * services. getDeviceIds and updateExtras go the other way, matching returned entries to
 * DeviceInfo objects by device id and writing their extras back under that same key. The instance
 * fields are plain bean properties with no checks.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Simply Describe the device info. Use it to communicate with HiPlay.
 */
public class HiPlayDeviceInfo {
    private static final String TAG = "HiPlayDeviceInfo";

    /**
     * Profile-map key for the same-account flag; transformDeviceInfo writes it over any value
     * already in the copied map.
     */
    private static final String IS_SAME_ACCOUNT = "isSameHwAccount";

    private int devListType;

    private String deviceId;

    private Map<String, Object> deviceProfileMap;

    private String deviceType;

    private JsonObject extras;

    private String networkId;

    /**
     * Stays null unless transformDeviceInfo is asked to copy rules.
     */
    private List<String> ruleList;

    /**
     * Collects the non-empty device ids of the given devices.
     *
     * @param devices devices
     * @return device ids
     */
    public static List<String> getDeviceIds(List<HiPlayDeviceInfo> devices) {
        // Null or empty input gives a new empty list; null entries and entries with empty ids are
        // skipped and duplicates kept, so [a, null, entry with empty id, a] gives [a, a].
        if (devices == null || devices.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<String> ids = new ArrayList<>(devices.size());
        for (HiPlayDeviceInfo device : devices) {
            if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
                ids.add(device.getDeviceId());
            }
        }

        return ids;
    }

    /**
     * Flattens the services into target: "screen" contributes only its "on" value and "appInfo"
     * only its "packageNames" value, both as top-level keys, while every other service becomes its
     * own map tagged with its name under "serviceId". Example: {screen: {on: true}, audio: {rate:
     * 48}} adds on=true and serviceProfiles=[{rate: 48, serviceId: audio}].
     */
    private static void setServicesToProfile(@NonNull DeviceInfo source, @NonNull Map<String, Object> target) {
        Map<String, Map<String, Object>> servicesMap = source.getDeviceServicesMap();
        // A null services map leaves target without any "serviceProfiles" key, whereas an empty
        // map yields an empty list.
        if (servicesMap == null) {
            Logger.warn(TAG, "Services map is null for device:" + CommonUtil.anonymous(source.getDeviceId()));
            return;
        }

        List<Map<String, Object>> wrappedServices = new ArrayList<>(servicesMap.size());
        for (Map.Entry<String, Map<String, Object>> service : servicesMap.entrySet()) {
            Map<String, Object> props = service.getValue();
            // Services with an empty name or null properties contribute nothing.
            if (TextUtils.isEmpty(service.getKey()) || props == null) {
                continue;
            }

            if ("screen".equals(service.getKey())) {
                Optional.ofNullable(props.get("on"))
                        .ifPresent(on -> target.put("on", on));
                continue;
            }

            if ("appInfo".equals(service.getKey())) {
                Optional.ofNullable(props.get("packageNames"))
                        .ifPresent(pks -> target.put("packageNames", pks));
                continue;
            }

            Map<String, Object> wrappedService = new HashMap<>(props.size());
            wrappedService.putAll(props);
            // Put after putAll, so a property already named "serviceId" is overwritten by the
            // service name.
            wrappedService.put("serviceId", service.getKey());
            wrappedServices.add(wrappedService);
        }

        target.put("serviceProfiles", wrappedServices);
    }

    /**
     * Converts a device into the form sent to HiPlay.
     *
     * @param dev        dev
     * @param isAddRules whether the device's rule list is copied
     * @return Optional<HiPlayDeviceInfo>
     */
    public static Optional<HiPlayDeviceInfo> transformDeviceInfo(DeviceInfo dev, boolean isAddRules) {
        // Devices without an id could never be matched by getDeviceIds or updateExtras, so they
        // are left out.
        if (dev == null || TextUtils.isEmpty(dev.getDeviceId())) {
            return Optional.empty();
        }

        HiPlayDeviceInfo hiPlayDeviceInfo = new HiPlayDeviceInfo();
        hiPlayDeviceInfo.setDeviceId(dev.getDeviceId());
        hiPlayDeviceInfo.setDeviceType(dev.getDeviceType());
        hiPlayDeviceInfo.setNetworkId(dev.getNetworkId());
        hiPlayDeviceInfo.setDevListType(dev.getMixedListType());

        if (isAddRules) {
            hiPlayDeviceInfo.setRuleList(dev.getRuleList());
        }

        // Extras are never null on the result: a missing or non-JsonObject extra becomes a new
        // empty JsonObject.
        hiPlayDeviceInfo.setExtras(dev.getExtraKey("HiplayExtraInfo")
                .map(in -> {
                    if (in instanceof JsonObject) {
                        return (JsonObject) in;
                    }

                    return new JsonObject();
                })
                .orElse(new JsonObject()));

        Map<String, Object> temp;
        Map<String, Object> originProfile = dev.getDeviceProfileMap();
        if (originProfile != null) {
            // Copying into a new HashMap keeps the keys added below out of the device's own
            // profile map.
            temp = new HashMap<>(originProfile);
        } else {
            temp = new HashMap<>(0);
        }
        temp.put(IS_SAME_ACCOUNT, dev.isSameAccount());

        setServicesToProfile(dev, temp);

        hiPlayDeviceInfo.setDeviceProfileMap(temp);

        return Optional.of(hiPlayDeviceInfo);
    }

    /**
     * Copies the HiPlay extras of the filtered devices onto the matching devices.
     *
     * @param devices devices
     * @param filteredDevices filteredDevices
     */
    public static void updateExtras(List<DeviceInfo> devices, List<HiPlayDeviceInfo> filteredDevices) {
        // Either list null or empty logs a warning and changes nothing.
        if (filteredDevices == null || filteredDevices.isEmpty()) {
            Logger.warn(TAG, "Hiplay devices list is empty.");
            return;
        }

        if (devices == null || devices.isEmpty()) {
            Logger.warn(TAG, "Devices list is empty.");
            return;
        }

        for (DeviceInfo device : devices) {
            if (device == null) {
                continue;
            }

            updateExtras(device, filteredDevices);
        }
    }

    public int getDevListType() {
        return devListType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, Object> getDeviceProfileMap() {
        return deviceProfileMap;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public JsonObject getExtras() {
        return extras;
    }

    public String getNetworkId() {
        return networkId;
    }

    public List<String> getRuleList() {
        return ruleList;
    }

    public void setDevListType(int devListType) {
        this.devListType = devListType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceProfileMap(Map<String, Object> deviceProfileMap) {
        this.deviceProfileMap = deviceProfileMap;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExtras(JsonObject extras) {
        this.extras = extras;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setRuleList(List<String> ruleList) {
        this.ruleList = ruleList;
    }

    private static void updateExtras(@NonNull DeviceInfo device, @NonNull List<HiPlayDeviceInfo> filteredDevices) {
        String devId = device.getDeviceId();
        if (TextUtils.isEmpty(devId)) {
            Logger.warn(TAG, "Device to update id is empty.");
            return;
        }

        // Linear scan where the first entry with an equal id wins; later duplicates are ignored
        // and a device with no match keeps its extras.
        for (HiPlayDeviceInfo filteredDev : filteredDevices) {
            if (filteredDev == null || !devId.equals(filteredDev.getDeviceId())) {
                continue;
            }

            device.setExtraKeyValue("HiplayExtraInfo", filteredDev.getExtras());
            break;
        }
    }
}
