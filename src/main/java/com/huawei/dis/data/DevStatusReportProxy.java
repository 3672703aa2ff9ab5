/*
 * Turns a device profile into the JSON report string for the decision hub cloud, or an empty
 * string when required data is missing or invalid. The report is an outer object with a timestamp
 * and a switch flag. Inside it, a deviceProfile object holds identity fields, system info from the
 * system service profile and the extend object built by DevStatusExtend.
 */
package com.huawei.dis.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Device status reporter, builds the device local profile report for decision hub cloud. */
public class DevStatusReportProxy {
    private static final String TAG = "DevStatusReportProxy";

    /**
     * Skips null or empty values, so they are left out of the JSON instead of being written as
     * empty strings.
     */
    private static JsonObject addProperty(JsonObject json, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            json.addProperty(key, value);
        }
        return json;
    }

    private String getDevInfoToReport(DeviceProfileEx deviceProfile) {
        Map<String, Object> profile = deviceProfile.getProfile();
        if (profile == null) {
            return "";
        }

        JsonObject jsonObject = new JsonObject();
        // The timestamp is wall-clock milliseconds as text; it is added before validation, and the
        // object is dropped if a check below fails.
        addProperty(jsonObject, "timestamp", Long.toString(System.currentTimeMillis()));
        addProperty(jsonObject, "disSwitch", "1");
        JsonObject jsonProfile = new JsonObject();

        String udid = getStringOfProfile(profile, "udid");
        String devType = getStringOfProfile(profile, "devType");
        // Only udid and devType are required; the optional fields below become empty strings when
        // absent.
        if (!isNecessaryFieldValid(udid, devType)) {
            return "";
        }
        jsonProfile.addProperty("udid", udid);
        jsonProfile.addProperty("devType", devType);
        jsonProfile.addProperty("deviceName", getStringOfProfile(
                profile, "deviceName"));
        jsonProfile.addProperty("manu", getStringOfProfile(profile, "manu"));
        jsonProfile.addProperty("model", getStringOfProfile(profile, "model"));
        // deviceProfile is non-null here, and a null services list becomes an empty one, so both
        // consumers below always get a list.
        List<ServiceProfileEx> profiles = Optional.of(deviceProfile)
                .map(DeviceProfileEx::getServices)
                .orElse(new ArrayList<>());
        setSystemInfo(jsonProfile, profiles);
        DevStatusExtend devStatusExtend = new DevStatusExtend();
        devStatusExtend.setExtendInfos(profiles);
        String disVerCode = devStatusExtend.getDisVerCode();
        // The list passed above is never null, so setExtendInfos sets the six-character code and
        // this check passes.
        if (TextUtils.isEmpty(disVerCode) || disVerCode.length() > 6) {
            Logger.info(TAG, "Dis version code is empty or too long.");
            return "";
        }
        // The extend bean is serialized and parsed back into a JsonObject, so it nests as an
        // object and not as an escaped string.
        jsonProfile.add("extend", JsonUtil.parseJson(JsonUtils.beanToJson(devStatusExtend)));
        jsonObject.add("deviceProfile", jsonProfile.getAsJsonObject());
        return jsonObject.toString();
    }

    /**
     * A missing or non-string value yields an empty string, never null.
     */
    private String getStringOfProfile(@NonNull Map<String, Object> profileMap, @NonNull String profileKey) {
        Object value = profileMap.get(profileKey);
        if (!(value instanceof String)) {
            return "";
        }
        return (String) value;
    }

    /**
     * Rejects empty values, the literal text null, a udid over 128 characters or a devType over 3;
     * a four-character devType fails, for example.
     */
    private boolean isNecessaryFieldValid(String udid, String devType) {
        if (TextUtils.isEmpty(udid) || TextUtils.isEmpty(devType)) {
            Logger.info(TAG, "Necessary device field is empty.");
            return false;
        }
        if ("null".equals(udid) || "null".equals(devType)) {
            Logger.info(TAG, "Necessary device field is null.");
            return false;
        }
        if (udid.length() > 128 || devType.length() > 3) {
            return false;
        }
        return true;
    }

    /**
     * The last profile with id system wins; a missing key or no such profile gives the literal
     * text null through String.valueOf.
     */
    private void setSystemInfo(JsonObject jsonProfile, List<ServiceProfileEx> profiles) {
        ServiceProfileEx tmpServiceProfile = null;
        for (ServiceProfileEx profile : profiles) {
            if (profile == null) {
                continue;
            }
            if ("system".equals(profile.getId())) {
                tmpServiceProfile = profile;
            }
        }

        Map<String, Object> subAttribute = Optional.ofNullable(tmpServiceProfile)
                .map(ServiceProfileEx::getCharacters)
                .map(ServiceCharacteristicProfile::getProfile)
                .orElse(new HashMap<>());
        jsonProfile.addProperty("osType", String.valueOf(subAttribute.get(
                "type")));
        jsonProfile.addProperty("osVersion", String.valueOf(subAttribute.get(
                "androidVersion")));
        jsonProfile.addProperty("romVersion", String.valueOf(subAttribute.get(
                "EMUIVersion")));
    }

    /**
     * Get reporting device profile string.
     *
     * @param deviceProfile deviceProfileEx.
     * @return device profile json string.
     */
    public String getDeviceProfile(DeviceProfileEx deviceProfile) {
        // Null input yields an empty string, the same result as a failed check.
        if (deviceProfile == null) {
            return "";
        }
        return getDevInfoToReport(deviceProfile);
    }
}
