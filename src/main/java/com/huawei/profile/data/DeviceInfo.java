/*
 * Holds one device's id, type and profile data in concurrent maps, filled from a DeviceProfile or
 * left empty by the two-argument constructor. Profile entries, and for a DeviceProfileEx each
 * service's characteristics, are copied in with null keys and values dropped. Typed readers built
 * on getIntValue, getCharacter and cast turn the stored objects into ints, strings, booleans or a
 * requested class, falling back to defaults instead of throwing on bad data. Scenes then attach
 * rules, filter reasons and extras. updateInfosWithOther merges a second record of the same id
 * into this one, and getChangedKeys compares against an earlier record to list the profile keys
 * and service ids that differ.
 */
package com.huawei.profile.data;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.util.CommonUtil;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's model of one device: its id and type, the profile entries, the services with their
 * characteristics, how it was discovered, and the rules and extras that the scenes add.
 */
public class DeviceInfo {
    /**
     * Source type of the host device.
     */
    public static final String SOURCE = "Source";

    /**
     * Source type of every other device.
     */
    public static final String TARGET = "Target";

    /**
     * Profile key that getNetworkId reads.
     */
    private static final String NET_ID = "devNetId";

    /**
     * Separator of the package names list stored in the app info service.
     */
    private static final String VALUE_SEP = ",";

    private final String deviceId;

    private final String deviceType;

    /**
     * Profile key to value; a ConcurrentHashMap holds no null key or value, which is why every
     * insert goes through putAll's null filter.
     */
    private final Map<String, Object> deviceProfileMap = new ConcurrentHashMap<>();

    /**
     * Service id to that service's characteristic map; a service with no characteristics still has
     * an entry, holding an empty map.
     */
    private final Map<String, Map<String, Object>> deviceServicesMap = new ConcurrentHashMap<>();

    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    /**
     * Kept free of duplicates by addRule; copy-on-write lets getRuleList and toString iterate
     * while rules are added.
     */
    private final List<String> ruleList = new CopyOnWriteArrayList<>();

    /**
     * Reasons in the order added, duplicates included.
     */
    private final List<Integer> filterReason = new CopyOnWriteArrayList<>();

    /**
     * Read from DEV_LIST_TYPE at construction, 0 when missing or not a number.
     */
    private volatile int devListType;

    /**
     * Discovery way bits; starts equal to devListType unless the profile gives its own value, and
     * grows by OR in updateInfosWithOther.
     */
    private volatile int mixedListType;

    private volatile String sourceType = TARGET;

    /**
     * Leaves both maps empty, both list types 0 and the source type TARGET.
     */
    public DeviceInfo(String deviceId, String deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Builds the device from its profile; a {@link DeviceProfileEx} also gives its services.
     *
     * @param profile device profile
     */
    public DeviceInfo(DeviceProfile profile) {
        // Delegates first so the final id and type are set before the maps are filled.
        this(profile.getId(), profile.getType());
        putAll(deviceProfileMap, profile.getProfile());
        if (profile instanceof DeviceProfileEx) {
            List<ServiceProfileEx> services = ((DeviceProfileEx) profile).getServices();
            if (services != null) {
                for (ServiceProfileEx service : services) {
                    addService(service);
                }
            }
        }
        // Read only after the profile is copied in; for example a stored "3" gives 3, while "abc"
        // or a missing entry gives 0.
        devListType = getIntValue(deviceProfileMap.get(DevProfileConstant.DEV_LIST_TYPE), 0);
        // Falls back to the list type just read, so a profile with DEV_LIST_TYPE 2 and no
        // MIXED_LIST_TYPE ends with both at 2.
        mixedListType = getIntValue(deviceProfileMap.get(DevProfileConstant.MIXED_LIST_TYPE), devListType);
    }

    /**
     * Copies entry by entry and skips null keys and values, since put on the concurrent target
     * would throw on them; a null source leaves the target untouched.
     */
    private static void putAll(Map<String, Object> target, Map<String, Object> source) {
        if (source == null) {
            return;
        }
        source.forEach((key, value) -> {
            if (key != null && value != null) {
                target.put(key, value);
            }
        });
    }

    /**
     * A service without an id is dropped; one with a duplicate id replaces the earlier entry, and
     * one without characteristics is stored with an empty map so isSupportSpecService still finds
     * it.
     */
    private void addService(ServiceProfileEx service) {
        if (service == null || TextUtils.isEmpty(service.getId())) {
            return;
        }
        Map<String, Object> characters = new ConcurrentHashMap<>();
        ServiceCharacteristicProfile profile = service.getCharacters();
        if (profile != null) {
            putAll(characters, profile.getProfile());
        }
        deviceServicesMap.put(service.getId(), characters);
    }

    /**
     * Numbers are narrowed with intValue, so 2.9 gives 2; strings are trimmed and parsed, so " 7 "
     * gives 7 but "2.5" gives the default; every other type gives the default.
     */
    private static int getIntValue(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The null checks are needed because get on a ConcurrentHashMap throws for a null key; an
     * unknown service or characteristic also gives null.
     */
    private Object getCharacter(String serviceId, String characterId) {
        if (serviceId == null || characterId == null) {
            return null;
        }
        Map<String, Object> characters = deviceServicesMap.get(serviceId);
        return characters == null ? null : characters.get(characterId);
    }

    /**
     * Tried in order: null value or class gives the default; an instance of the class is returned
     * as is; a string is parsed to Integer, Long or Double, a failed parse giving the default; a
     * string becomes a Boolean that is true only for "true" in any case; a Number is narrowed to
     * Integer or Long; anything becomes a String through String.valueOf. For example "12" as
     * Integer gives 12 and a Double 3.7 as Integer gives 3.
     */
    private static <T> T cast(Object value, T defaultValue, Class<T> classT) {
        if (value == null || classT == null) {
            return defaultValue;
        }
        if (classT.isInstance(value)) {
            return classT.cast(value);
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                if (classT == Integer.class) {
                    return classT.cast(Integer.valueOf(text));
                }
                if (classT == Long.class) {
                    return classT.cast(Long.valueOf(text));
                }
                if (classT == Double.class) {
                    return classT.cast(Double.valueOf(text));
                }
            } catch (NumberFormatException e) {
                return defaultValue;
            }
            if (classT == Boolean.class) {
                return classT.cast(Boolean.valueOf(text));
            }
        }
        if (value instanceof Number && classT == Integer.class) {
            return classT.cast(((Number) value).intValue());
        }
        if (value instanceof Number && classT == Long.class) {
            return classT.cast(((Number) value).longValue());
        }
        if (classT == String.class) {
            return classT.cast(String.valueOf(value));
        }
        // Any other pairing, such as a Number requested as Double from an Integer, falls through
        // to the default.
        return defaultValue;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public DeviceType getDeviceTypeEnum() {
        // Codes are matched ignoring case, and unknown or null codes give UNKNOWN.
        return DeviceType.valueOfType(deviceType);
    }

    /**
     * Index of the device type, the position in a scene's list of type priorities.
     *
     * @return index
     */
    public int getDevTypeIndex() {
        // The ordinal follows the enum's declaration order: a phone gives 0, a tablet 1, and any
        // unrecognised type 11.
        return getDeviceTypeEnum().ordinal();
    }

    public String getDeviceName() {
        return getStringProfile(DevProfileConstant.DEV_NAME);
    }

    public String getNetworkId() {
        return getStringProfile(NET_ID);
    }

    public String getHwAccountHash() {
        return getStringProfile(DevProfileConstant.ACCOUNT_HASH);
    }

    public String getBrMac() {
        return getStringProfile(DevProfileConstant.BR_MAC);
    }

    /**
     * A missing entry reads as "", and a non-string entry such as a number comes back as its text.
     */
    private String getStringProfile(String key) {
        Object value = deviceProfileMap.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Returns the live map, so whatever a caller puts into it becomes part of this record.
     */
    public Map<String, Object> getDeviceProfileMap() {
        return deviceProfileMap;
    }

    /**
     * Also live; the inner characteristic maps are the stored ones, not copies.
     */
    public Map<String, Map<String, Object>> getDeviceServicesMap() {
        return deviceServicesMap;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public int getDevListType() {
        return devListType;
    }

    public void setDevListType(int devListType) {
        this.devListType = devListType;
    }

    /**
     * All ways the device was discovered by, as {@link DeviceDiscoverWay} bits.
     *
     * @return mixed list type
     */
    public int getMixedListType() {
        return mixedListType;
    }

    public void setMixedListType(int mixedListType) {
        this.mixedListType = mixedListType;
    }

    public boolean isSameAccount() {
        // A missing or non-numeric trust group reads as 0 before the comparison.
        return getIntValue(deviceProfileMap.get(DevProfileConstant.TRUST_GROUP_INFO), 0)
            == DevProfileConstant.SAME_ACCOUNT_TYPE;
    }

    public boolean isBtComType() {
        // The current communication type is read as an int, 0 when missing, and its bits are
        // checked by DeviceComType.
        return DeviceComType.isSupportType(getIntValue(deviceProfileMap.get(DevProfileConstant.CUR_COM_TYPE), 0),
            DeviceComType.BR);
    }

    public boolean isFindByWifi() {
        return DeviceComType.isSupportType(getIntValue(deviceProfileMap.get(DevProfileConstant.CUR_COM_TYPE), 0),
            DeviceComType.WIFI);
    }

    public boolean isWifiOpen() {
        // The current connection capability is read the same way, 0 when missing, and checked by
        // DeviceConnCap.
        return DeviceConnCap.isSupportAbility(getIntValue(deviceProfileMap.get(DevProfileConstant.CUR_CONN_CAP), 0),
            DeviceConnCap.WIFI);
    }

    public boolean isSupportP2pAbility() {
        return DeviceConnCap.isSupportAbility(getIntValue(deviceProfileMap.get(DevProfileConstant.CUR_CONN_CAP), 0),
            DeviceConnCap.WIFI_P2P);
    }

    public boolean isScreenOn() {
        // False when the screen service or its characteristic is absent.
        return isBoolCharacterTure(DevProfileConstant.SCREEN_SERVICE, DevProfileConstant.SCREEN_ON);
    }

    public boolean isSupportDistriCamera() {
        return isSupportSpecService(DevProfileConstant.DISTRIBUTE_CAMERA_CONTROLLER_SERVICE);
    }

    /**
     * Whether the device offers the service.
     *
     * @param serviceId service id
     * @return true when the device lists it
     */
    public boolean isSupportSpecService(String serviceId) {
        // A listed service counts even when its characteristic map is empty.
        return serviceId != null && deviceServicesMap.containsKey(serviceId);
    }

    /**
     * Package names of the device's app info service.
     *
     * @return names, never null
     */
    public List<String> getPackageNames() {
        String names = getStringCharacter(DevProfileConstant.APP_INFO_SERVICE, DevProfileConstant.PKG_NAMES);
        if (TextUtils.isEmpty(names)) {
            return new ArrayList<>(0);
        }
        // For example "a,b" gives [a, b]; the result is a new mutable list, so callers may change
        // it.
        return new ArrayList<>(Arrays.asList(names.split(VALUE_SEP)));
    }

    /**
     * Reads a characteristic as an int.
     *
     * @param serviceId service id
     * @param characterId characteristic id
     * @return the value, or -1 when it is missing or no number
     */
    public int getIntCharacter(String serviceId, String characterId) {
        // A stored "5" gives 5, while "abc" or a missing value gives -1, which cannot be told
        // apart from a stored -1.
        return getIntValue(getCharacter(serviceId, characterId), -1);
    }

    /**
     * Reads a characteristic as a string.
     *
     * @param serviceId service id
     * @param characterId characteristic id
     * @return the value, or "" when it is missing
     */
    public String getStringCharacter(String serviceId, String characterId) {
        Object value = getCharacter(serviceId, characterId);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Whether a characteristic is true: true, "true", or a number other than 0.
     *
     * @param serviceId service id
     * @param characterId characteristic id
     * @return true when set
     */
    public boolean isBoolCharacterTure(String serviceId, String characterId) {
        Object value = getCharacter(serviceId, characterId);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        // Non-boolean values are compared as trimmed text: "TRUE" and "1" count as true, "0" and
        // "yes" as false.
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || getIntValue(text, 0) != 0;
    }

    public <T> T getProfileCharacter(String serviceId, String characterId, T defaultValue, Class<T> classT) {
        // Conversion follows cast, so a stored "12" read as Integer.class gives 12 and an
        // unparsable text gives the default.
        return cast(getCharacter(serviceId, characterId), defaultValue, classT);
    }

    public <T> T getProfileElement(String key, T defaultValue, Class<T> classT) {
        // A null key gives the default directly instead of reaching the concurrent map's get.
        return cast(key == null ? null : deviceProfileMap.get(key), defaultValue, classT);
    }

    public Optional<Object> getExtraKey(String key) {
        // Checking the key first keeps get from throwing on a null key.
        return key == null ? Optional.empty() : Optional.ofNullable(extras.get(key));
    }

    public String getStringExtraKey(String key, String defaultValue) {
        // A stored JsonObject comes back as its JSON text through String.valueOf.
        return getExtraKey(key).map(String::valueOf).orElse(defaultValue);
    }

    public void setExtraKeyValue(String key, JsonObject value) {
        putExtra(key, value);
    }

    public void setExtraKeyValue(String key, String value) {
        putExtra(key, value);
    }

    /**
     * A null value removes the key, because the concurrent map cannot store null; a null key is
     * ignored.
     */
    private void putExtra(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public List<String> getRuleList() {
        // A copy, so callers cannot change the stored rules through it.
        return new ArrayList<>(ruleList);
    }

    /**
     * Adds a rule that the device meets, once.
     *
     * @param rule rule name
     */
    public void addRule(String rule) {
        if (rule != null && !ruleList.contains(rule)) {
            ruleList.add(rule);
        }
    }

    public void removeRule(String rule) {
        ruleList.remove(rule);
    }

    public void clearRule() {
        ruleList.clear();
    }

    public void addFilterReason(int reason) {
        filterReason.add(reason);
    }

    public List<Integer> getFilterReason() {
        // A read-only snapshot taken at the call.
        return Collections.unmodifiableList(new ArrayList<>(filterReason));
    }

    /**
     * Takes in what another record of the same device knows: its profile entries and services
     * replace these, and its discovery ways are added.
     *
     * @param other another record of this device
     */
    public void updateInfosWithOther(DeviceInfo other) {
        // Ignores null, itself and records of another id; TextUtils.equals also treats two null
        // ids as the same device.
        if (other == null || other == this || !TextUtils.equals(deviceId, other.deviceId)) {
            return;
        }
        // The other record's entries overwrite same-named keys, and keys known only here stay.
        deviceProfileMap.putAll(other.deviceProfileMap);
        // Each characteristic map is copied, so later changes to the other record do not reach
        // this one; services known only here stay.
        other.deviceServicesMap.forEach((id, characters) -> deviceServicesMap.put(id, new HashMap<>(characters)));
        // Bits are added, never cleared: 1 merged with 2 gives 3. devListType, rules and extras
        // are left as they are.
        mixedListType |= other.mixedListType;
    }

    /**
     * Keys whose profile value, or whose service, differs from the other record.
     *
     * @param old the earlier record of this device
     * @return changed keys
     */
    public List<String> getChangedKeys(DeviceInfo old) {
        List<String> keys = new ArrayList<>();
        // A null old record compares against empty maps, so every current key is reported as
        // changed.
        Map<String, Object> oldProfile = old == null ? Collections.emptyMap() : old.deviceProfileMap;
        Map<String, Map<String, Object>> oldServices = old == null ? Collections.emptyMap() : old.deviceServicesMap;
        for (String key : union(deviceProfileMap.keySet(), oldProfile.keySet())) {
            if (!Objects.equals(deviceProfileMap.get(key), oldProfile.get(key))) {
                keys.add(key);
            }
        }
        // Services are compared as whole characteristic maps, so one changed characteristic
        // reports the service id; a profile key and a service id with the same name are both
        // listed.
        for (String key : union(deviceServicesMap.keySet(), oldServices.keySet())) {
            if (!Objects.equals(deviceServicesMap.get(key), oldServices.get(key))) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Keeps the first set's order, then appends the second set's keys that the first lacks, each
     * once.
     */
    private static List<String> union(Set<String> first, Set<String> second) {
        List<String> keys = new ArrayList<>(first);
        for (String key : second) {
            if (!first.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public String toString() {
        // The id is passed through CommonUtil.anonymous, and profile values are left out of the
        // text.
        return "DeviceInfo{deviceId=" + CommonUtil.anonymous(deviceId) + ", deviceType=" + deviceType
            + ", mixedListType=" + mixedListType + ", sourceType=" + sourceType + ", rules=" + ruleList + '}';
    }
}
