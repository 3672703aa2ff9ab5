/*
 * Persists earphone denoising state in two SharedPreferences files through SharedPrefsUtils. The
 * general file holds the register-failed flag and three current-scene strings (general, motion,
 * transport). The devices file is keyed by MAC address; each value is a JSON object string with
 * the booleans isEarphoneSupport, isSilent and isSwitchOn, written by setState through
 * read-modify-write and read back by getState and getAllDeviceStates. Any missing, empty or
 * unparsable value reads as false, and a device counts as connected whenever its key exists,
 * whatever its value.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EarphoneDenoisingSp {
    private static final String tag = "EarphoneDenoisingSp";

    /**
     * General flags and scenes live here; the per-device JSON lives in devicesPrefsName.
     */
    private static final String prefsName = "sp_earphone_denoising";
    private static final String devicesPrefsName = "sp_earphone_denoising_devices";

    private static final String registerFailedKey = "registerFailed";
    private static final String sceneKey = "currentScene";
    private static final String motionSceneKey = "currentMotionScene";
    private static final String transportSceneKey = "currentTransportScene";

    /**
     * Property names inside each device's JSON value, also used as the keys of the per-device maps
     * returned by getAllDeviceStates.
     */
    private static final String earphoneSupportKey = "isEarphoneSupport";
    private static final String silentKey = "isSilent";
    private static final String switchOnKey = "isSwitchOn";

    private EarphoneDenoisingSp() {
    }

    public static boolean isRegisterFail() {
        // Reads false when the flag was never written or after clearAll.
        boolean isRegisterFail = SharedPrefsUtils.getBooleanPreference(HwRecSysApp.getInstance(), prefsName, registerFailedKey, false);
        Logger.debug(tag, "isRegisterFail: %b", isRegisterFail);
        return isRegisterFail;
    }
    /**
     * Stores "" as a placeholder value, which overwrites any JSON already kept for that MAC, so
     * all three flags of a reconnecting device read false again.
     */
    public static boolean addConnectDevice(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            Logger.warn(tag, "address is empty");
            return false;
        }
        return setConnectDeviceStatus(macAddress, "");
    }

    public static boolean removeConnectDevice(String macAddress) {
        // Removing the key is what marks the device as disconnected; there is no empty-address
        // check here.
        boolean isRemoveSuccessful = SharedPrefsUtils.remove(HwRecSysApp.getInstance(), devicesPrefsName, macAddress);
        Logger.debug(tag, "isRemoveSuccessful is %s", isRemoveSuccessful);
        return isRemoveSuccessful;
    }

    /**
     * Builds MAC to a map of the three flags. Entries whose value is not a String or whose key is
     * empty are skipped. Each flag parses the JSON separately and falls back to false. Example:
     * value {"isSilent":true} gives isEarphoneSupport false, isSilent true, isSwitchOn false; the
     * "" placeholder gives all three false.
     */
    public static Map<String, Map<String, Boolean>> getAllDeviceStates() {
        Map<String, ?> deviceStatesCache = SharedPrefsUtils.getAllMap(HwRecSysApp.getInstance(), devicesPrefsName);
        Map<String, Map<String, Boolean>> deviceStates = new HashMap<>(deviceStatesCache.size());
        for (Map.Entry<String, ?> entry : deviceStatesCache.entrySet()) {
            if (entry == null) {
                continue;
            }
            String mac = entry.getKey();
            Object info = entry.getValue();
            if (!(info instanceof String) || TextUtils.isEmpty(mac)) {
                continue;
            }
            Map<String, Boolean> device = new HashMap<>(3);
            device.put(earphoneSupportKey, JsonUtils.getJsonObject((String) info)
                    .filter(EarphoneDenoisingSp::hasEarphoneSupport)
                    .map(EarphoneDenoisingSp::getEarphoneSupportElement)
                    .map(JsonElement::getAsBoolean)
                    .orElse(false));
            device.put(silentKey, JsonUtils.getJsonObject((String) info)
                    .filter(EarphoneDenoisingSp::hasSilent)
                    .map(EarphoneDenoisingSp::getSilentElement)
                    .map(JsonElement::getAsBoolean)
                    .orElse(false));
            device.put(switchOnKey, JsonUtils.getJsonObject((String) info)
                    .filter(EarphoneDenoisingSp::hasSwitchOn)
                    .map(EarphoneDenoisingSp::getSwitchOnElement)
                    .map(JsonElement::getAsBoolean)
                    .orElse(false));
            deviceStates.put(mac, device);
        }
        return deviceStates;
    }

    public static boolean setRegisterFail(boolean isFail) {
        boolean saveResult = SharedPrefsUtils.setBooleanPreference(HwRecSysApp.getInstance(), prefsName, registerFailedKey, isFail);
        Logger.debug(tag, "setRegisterFail is %b", saveResult);
        return saveResult;
    }

    private static boolean setConnectDeviceStatus(String macAddress, String status) {
        // Writes the raw string; its public callers check the address for emptiness first.
        boolean saveResult = SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), devicesPrefsName, macAddress, status);
        Logger.debug(tag, "setConnectDeviceStatus: %b", saveResult);
        return saveResult;
    }

    public static boolean isConnectDevice(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            Logger.warn(tag, "address is empty");
            return false;
        }
        // Key presence alone decides the answer; a device holding only the "" placeholder counts
        // as connected.
        Set<String> deviceKeys = getAllDeviceKeys();
        if (deviceKeys == null || deviceKeys.size() == 0) {
            return false;
        }
        return deviceKeys.contains(macAddress);
    }

    public static Set<String> getAllDeviceKeys() {
        // Callers here treat a null result the same as an empty set.
        return SharedPrefsUtils.getAllKey(HwRecSysApp.getInstance(), devicesPrefsName);
    }

    private static String getConnectDeviceStatus(String deviceAddress) {
        // "" when the MAC has no entry, which getJsonObject then treats as no object.
        String connectedDevice = SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), devicesPrefsName, deviceAddress, "");
        Logger.debug(tag, "connectDeviceStatus is %s", connectedDevice);
        return connectedDevice;
    }

    /**
     * An empty address or key stores nothing and returns false.
     */
    private static boolean setState(String address, String key, boolean isOn) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(key)) {
            Logger.warn(tag, "address or key is empty in setState");
            return false;
        }
        // Starts from the stored JSON, or a new object when none parses, and changes one property
        // so the others survive. Example: stored {"isSilent":true} plus setSwitchOn(mac, true)
        // writes {"isSilent":true,"isSwitchOn":true}. Writing to an unknown MAC creates its key,
        // so that device then counts as connected.
        JsonObject jsonObject = JsonUtils.getJsonObject(getConnectDeviceStatus(address)).orElse(new JsonObject());
        jsonObject.addProperty(key, isOn);
        return setConnectDeviceStatus(address, jsonObject.toString());
    }

    public static boolean setSwitchOn(String address, boolean isSwitchOn) {
        return setState(address, switchOnKey, isSwitchOn);
    }

    public static boolean isSwitchOn(String address) {
        return getState(address, switchOnKey);
    }

    public static boolean setSilent(String address, boolean isSilent) {
        return setState(address, silentKey, isSilent);
    }

    public static boolean isSilent(String address) {
        return getState(address, silentKey);
    }

    public static boolean setEarphoneSupport(String address, boolean isSupport) {
        return setState(address, earphoneSupportKey, isSupport);
    }

    public static boolean isEarphoneSupport(String address) {
        return getState(address, earphoneSupportKey);
    }

    public static boolean setCurrentSceneKey(String scene) {
        return setCurrentScene(sceneKey, scene);
    }

    /**
     * The parameter shadows the static sceneKey field. An empty scene is rejected, so a stored
     * scene cannot be reset to "" this way; only clearAll removes it.
     */
    private static boolean setCurrentScene(String sceneKey, String scene) {
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(sceneKey)) {
            Logger.warn(tag, "the scene or spKey is empty");
            return false;
        }
        boolean saveResult = SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), prefsName, sceneKey, scene);
        Logger.debug(tag, "setCurrentScene is %b", saveResult);
        return saveResult;
    }

    private static boolean getState(String address, String key) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(key)) {
            Logger.warn(tag, "address or key is empty in getState");
            return false;
        }
        // False when the address has no entry, the JSON lacks the key, or the stored text does not
        // parse.
        boolean state = JsonUtils.getJsonObject(getConnectDeviceStatus(address))
                .filter(obj -> hasKey(key, obj))
                .map(obj -> getElement(key, obj))
                .map(JsonElement::getAsBoolean).orElse(false);
        Logger.info(tag, "get connected state of %s is %s", key, state);
        return state;
    }

    public static String getCurrentScene() {
        return getScene(sceneKey);
    }

    private static String getScene(String sceneKey) {
        if (TextUtils.isEmpty(sceneKey)) {
            Logger.warn(tag, "the spKey is empty");
            return "";
        }
        // Returns "" when the scene was never set or after clearAll.
        String scene = SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), prefsName, sceneKey, "");
        Logger.debug(tag, "scene: %s", scene);
        return scene;
    }

    public static boolean setCurrentMotionScene(String scene) {
        return setCurrentScene(motionSceneKey, scene);
    }

    public static String getCurrentMotionScene() {
        return getScene(motionSceneKey);
    }

    public static boolean setCurrentTransportScene(String scene) {
        return setCurrentScene(transportSceneKey, scene);
    }

    public static String getCurrentTransportScene() {
        return getScene(transportSceneKey);
    }

    public static boolean clearAll() {
        // Both files are cleared even if the first clear fails; the result is true only if both
        // succeed.
        boolean isClearPrefsCache = SharedPrefsUtils.clearPreference(HwRecSysApp.getInstance(), prefsName);
        boolean isClearDevicesCache = SharedPrefsUtils.clearPreference(HwRecSysApp.getInstance(), devicesPrefsName);
        return isClearDevicesCache && isClearPrefsCache;
    }

    /**
     * Small accessors used as Optional filter and map steps in getState and getAllDeviceStates.
     */
    private static boolean hasKey(String key, JsonObject obj) {
        return obj.has(key);
    }

    private static JsonElement getElement(String key, JsonObject obj) {
        return obj.get(key);
    }

    private static boolean hasSilent(JsonObject obj) {
        return obj.has(silentKey);
    }

    private static boolean hasSwitchOn(JsonObject obj) {
        return obj.has(switchOnKey);
    }

    private static boolean hasEarphoneSupport(JsonObject obj) {
        return obj.has(earphoneSupportKey);
    }

    private static JsonElement getSilentElement(JsonObject obj) {
        return obj.get(silentKey);
    }

    private static JsonElement getSwitchOnElement(JsonObject obj) {
        return obj.get(switchOnKey);
    }

    private static JsonElement getEarphoneSupportElement(JsonObject obj) {
        return obj.get(earphoneSupportKey);
    }
}
