/*
 * Static helpers over device profile data: one joins the changed keys reported for many devices
 * into one string, the other checks whether a profile's trust group is the public visibility
 * value.
 */
package com.huawei.profile.util;

import com.huawei.profile.data.DevProfileConstant;
import com.huawei.profile.profile.DeviceProfile;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Common helpers of the device profile component.
 */
public class DevProfileCommonUtil {
    private DevProfileCommonUtil() {
    }

    /**
     * Joins the changed keys of all devices, each key once.
     *
     * @param changedInfo device id to its changed keys
     * @return the keys joined by ","; "" for none
     */
    public static String getUpdatedKeysStr(Map<String, List<String>> changedInfo) {
        if (changedInfo == null || changedInfo.isEmpty()) {
            return "";
        }
        // A LinkedHashSet keeps first-seen order and drops repeats: devices with [x, y] and [y, z]
        // give "x,y,z".
        Set<String> keys = new LinkedHashSet<>();
        for (List<String> deviceKeys : changedInfo.values()) {
            if (deviceKeys != null) {
                keys.addAll(deviceKeys);
            }
        }
        return String.join(",", keys);
    }

    /**
     * Whether the device is visible to the public, that is its trust group is the public one.
     *
     * @param deviceProfile device
     * @return true for a public device
     */
    public static boolean isPublicDevice(DeviceProfile deviceProfile) {
        if (deviceProfile == null || deviceProfile.getProfile() == null) {
            return false;
        }
        Object trustGroup = deviceProfile.getProfile().get(DevProfileConstant.TRUST_GROUP_INFO);
        // Both sides are compared as text, so a stored number and a stored string with surrounding
        // spaces of the same value both match.
        return trustGroup != null
            && String.valueOf(DevProfileConstant.PUBLIC_VISIBILITY).equals(String.valueOf(trustGroup).trim());
    }
}
