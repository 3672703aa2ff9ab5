/*
 * Holds a device configuration record (identity strings, boolean switches, timing and count
 * values, model entries, and profile and short-value string lists) and moves it between processes
 * as a Parcelable. The Parcel constructor reads the fields in the exact order writeToParcel writes
 * them, ending with readFields and writeFields as a shared tail that must also stay in step.
 * Besides accessors, isEnabledByProperty consults a system property, findModelByName compares
 * against an upper-cased name, getShortValues parses and caches short strings, getProfileTypes
 * maps profile names to numbers, and getTotalDelay sums two delays.
 */
package com.huawei.iconnect.config.cloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigInfo implements Parcelable {

    private static final String TAG = "ConfigInfo";
    public static final int LEVEL_NONE = -1;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int PRIORITY_NONE = -1;
    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;
    public static final int PRIORITY_4 = 4;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_5 = 5;
    /**
     * These are the values isEnabledByProperty compares a system property against; FALSE_VALUE
     * serves only as the default when that property is unset.
     */
    private static final String TRUE_VALUE = "true";
    private static final String ENABLED_VALUE = "1";
    private static final String FALSE_VALUE = "false";
    /**
     * These are the profile names getProfileTypes recognises: both HEADSET names map to type 1 and
     * both A2DP names to type 2.
     */
    private static final String PROFILE_HEADSET = "HEADSET";
    private static final String PROFILE_HEADSET_BR = "HEADSET_BR";
    private static final String PROFILE_A2DP = "A2DP";
    private static final String PROFILE_A2DP_BR = "A2DP_BR";

    private int protocolVersion;
    private int vendorId;
    private String label;
    private String brand;
    private String manufacturer;
    private boolean checkStrict;
    private boolean autoUpdate;
    private boolean smartMode;
    private boolean closeRange;
    private boolean autoConnect;
    private String deviceId;
    private String deviceName;
    private String firmwareUrl;
    private String firmwareVersion;
    private String appVersion;
    /**
     * Entries that findModelByName searches; a null list makes every search return null.
     */
    private List<ModelInfo> models;
    private int priority;
    private int weight;
    private String serialNumber;
    private int connectTimeout;
    private int pollInterval;
    private int sampleRate;
    private int batchSize;
    private int idleTimeout;
    private boolean encrypted;
    private int baseDelay;
    private boolean localOnly;
    private int maxCount;
    private boolean allowBackground;
    private boolean isPaired;
    private boolean enabledA;
    private boolean enabledB;
    private boolean enabledC;
    /**
     * Parceled source for getShortValues, kept as strings and parsed only on demand.
     */
    private List<String> shortValueStrings;
    /**
     * Lazy cache built by getShortValues and the only field that is never parceled, so a copy
     * rebuilds it on its first call; setShortValueStrings leaves an already built cache untouched.
     */
    private List<Short> shortValues;
    private boolean enabled;
    /**
     * Name of the system property read by isEnabledByProperty; null or empty means the config
     * counts as enabled.
     */
    private String propertyKey;
    private boolean forceOverride;
    private int retryCount;
    /**
     * Raw names that getProfileTypes translates to numbers, whereas supportedProfiles is returned
     * as-is.
     */
    private List<String> profileNames;
    private List<String> supportedProfiles;
    private boolean hasFeature;
    private String token;
    private String url;
    private int delayOffset;
    private boolean needRestart;
    private boolean startOnBoot;
    private boolean releaseFlag;
    private boolean gateOpen;
    private boolean isCompat;
    private int revision;

    public ConfigInfo() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel, because a single
     * mismatch shifts every later field.
     */
    protected ConfigInfo(Parcel in) {
        brand = in.readString();
        manufacturer = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads as true, matching the 1/0
        // bytes writeToParcel writes.
        checkStrict = in.readByte() != 0;
        autoUpdate = in.readByte() != 0;
        smartMode = in.readByte() != 0;
        closeRange = in.readByte() != 0;
        autoConnect = in.readByte() != 0;
        deviceId = in.readString();
        deviceName = in.readString();
        firmwareUrl = in.readString();
        firmwareVersion = in.readString();
        appVersion = in.readString();
        // Pairs with writeTypedList, which writes no class names, so ModelInfo.CREATOR must be
        // supplied; a null list written there comes back as null.
        models = in.createTypedArrayList(ModelInfo.CREATOR);
        connectTimeout = in.readInt();
        pollInterval = in.readInt();
        sampleRate = in.readInt();
        batchSize = in.readInt();
        idleTimeout = in.readInt();
        encrypted = in.readByte() != 0;
        baseDelay = in.readInt();
        localOnly = in.readByte() != 0;
        maxCount = in.readInt();
        allowBackground = in.readByte() != 0;
        priority = in.readInt();
        weight = in.readInt();
        isPaired = in.readByte() != 0;
        enabledA = in.readByte() != 0;
        enabledB = in.readByte() != 0;
        enabledC = in.readByte() != 0;
        // String lists pair with writeStringList, which likewise brings a null list back as null.
        shortValueStrings = in.createStringArrayList();
        label = in.readString();
        profileNames = in.createStringArrayList();
        supportedProfiles = in.createStringArrayList();
        hasFeature = in.readByte() != 0;
        token = in.readString();
        url = in.readString();
        needRestart = in.readByte() != 0;
        startOnBoot = in.readByte() != 0;
        gateOpen = in.readByte() != 0;
        isCompat = in.readByte() != 0;
        revision = in.readInt();
        // Must come last, after revision, because writeFields is the final call in writeToParcel.
        readFields(in);
    }

    /**
     * Mirror of writeFields: three ints, a string, two bytes, an int, a string and a byte, in that
     * order.
     */
    private void readFields(Parcel in) {
        protocolVersion = in.readInt();
        vendorId = in.readInt();
        delayOffset = in.readInt();
        propertyKey = in.readString();
        enabled = in.readByte() != 0;
        forceOverride = in.readByte() != 0;
        retryCount = in.readInt();
        serialNumber = in.readString();
        releaseFlag = in.readByte() != 0;
    }

    /**
     * Written last by writeToParcel so the Parcel constructor can hand the remaining bytes to
     * readFields.
     */
    private void writeFields(Parcel dest) {
        dest.writeInt(protocolVersion);
        dest.writeInt(vendorId);
        dest.writeInt(delayOffset);
        dest.writeString(propertyKey);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (forceOverride ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeString(serialNumber);
        dest.writeByte((byte) (releaseFlag ? 1 : 0));
    }

    /**
     * Rebuilds instances for Binder and typed-list reads by delegating to the Parcel constructor.
     */
    public static final Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel in) {
            return new ConfigInfo(in);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };

    public int getSampleRate() {
        return sampleRate;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setSmartMode(boolean smartMode) {
        this.smartMode = smartMode;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setModels(List<ModelInfo> models) {
        this.models = models;
    }

    public int getBaseDelay() {
        return baseDelay;
    }

    public void setFirmwareUrl(String firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isCompat() {
        return isCompat;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isGateOpen() {
        return gateOpen;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean isForceOverride() {
        return forceOverride;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * With no property key the config counts as enabled; otherwise it is enabled only when the
     * property is exactly "1" or "true". Any other value, or an unset property, returns false; for
     * example "yes" fails both checks.
     */
    public boolean isEnabledByProperty() {
        if (TextUtils.isEmpty(propertyKey)) {
            return true;
        }
        // The property is read twice with different defaults, and the matches are exact and
        // case-sensitive, so "TRUE" or " 1" gives false.
        if (ENABLED_VALUE.equals(SystemPropertiesEx.get(propertyKey, ""))) {
            return true;
        }
        if (TRUE_VALUE.equals(SystemPropertiesEx.get(propertyKey, FALSE_VALUE))) {
            return true;
        }
        return false;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isNeedRestart() {
        return needRestart;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public boolean isEnabledC() {
        return enabledC;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public boolean isAllowBackground() {
        return allowBackground;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setBaseDelay(int baseDelay) {
        this.baseDelay = baseDelay;
    }

    public boolean isPaired() {
        return isPaired;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCloseRange() {
        return closeRange;
    }

    public void setSupportedProfiles(List<String> supportedProfiles) {
        this.supportedProfiles = supportedProfiles;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setShortValueStrings(List<String> shortValueStrings) {
        this.shortValueStrings = shortValueStrings;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isSmartMode() {
        return smartMode;
    }

    public void setProfileNames(List<String> profileNames) {
        this.profileNames = profileNames;
    }

    public boolean isEnabledB() {
        return enabledB;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isEnabledA() {
        return enabledA;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isCheckStrict() {
        return checkStrict;
    }

    public boolean hasFeature() {
        return hasFeature;
    }

    public void setEnabledC(boolean enabledC) {
        this.enabledC = enabledC;
    }

    public void setDelayOffset(int delayOffset) {
        this.delayOffset = delayOffset;
    }

    public boolean isReleaseFlag() {
        return releaseFlag;
    }

    public void setEnabledB(boolean enabledB) {
        this.enabledB = enabledB;
    }

    public int getWeight() {
        return weight;
    }

    public void setEnabledA(boolean enabledA) {
        this.enabledA = enabledA;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Upper-cases only the query and compares it exactly with each stored name, so stored names
     * must already be upper-case to match. For example "ab1" finds a model named "AB1" but never
     * one named "ab1". A null models list or an empty query returns null, and the first match
     * wins.
     */
    public ModelInfo findModelByName(String name) {
        if (models == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (ModelInfo model: models) {
            // A fixed English locale keeps upper-casing the same on every device language,
            // avoiding locale-specific mappings such as the Turkish dotted I.
            if (model.getModelName().equals(name.toUpperCase(Locale.ENGLISH))) {
                return model;
            }
        }
        return null;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getPriority() {
        return priority;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public void setReleaseFlag(boolean releaseFlag) {
        this.releaseFlag = releaseFlag;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setCompat(boolean compat) {
        isCompat = compat;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public String getBrand() {
        return brand;
    }

    public void setGateOpen(boolean gateOpen) {
        this.gateOpen = gateOpen;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setCheckStrict(boolean checkStrict) {
        this.checkStrict = checkStrict;
    }

    public int getRevision() {
        return revision;
    }

    public void setHasFeature(boolean hasFeature) {
        this.hasFeature = hasFeature;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    /**
     * Plain int addition of two parceled values: 500 and -100 give 400, and sums past
     * Integer.MAX_VALUE wrap to negative.
     */
    public int getTotalDelay() {
        return baseDelay + delayOffset;
    }

    public void setForceOverride(boolean forceOverride) {
        this.forceOverride = forceOverride;
    }

    public String getUrl() {
        return url;
    }

    public void setNeedRestart(boolean needRestart) {
        this.needRestart = needRestart;
    }

    public List<String> getSupportedProfiles() {
        return supportedProfiles;
    }

    public void setAllowBackground(boolean allowBackground) {
        this.allowBackground = allowBackground;
    }

    /**
     * Parses shortValueStrings once and caches the result. Strings that are not valid shorts,
     * including null, are logged and skipped, so ["1", "70000", "-3"] gives [1, -3]. Returns null
     * while both lists are null.
     */
    public List<Short> getShortValues() {
        if (shortValues == null && shortValueStrings != null) {
            shortValues = new ArrayList<>();
            for (String str : shortValueStrings) {
                try {
                    shortValues.add(Short.parseShort(str));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "can not format " + str + " to Short");
                }
            }
        }
        return shortValues;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(manufacturer);
        dest.writeByte((byte) (checkStrict ? 1 : 0));
        dest.writeByte((byte) (autoUpdate ? 1 : 0));
        dest.writeByte((byte) (smartMode ? 1 : 0));
        dest.writeByte((byte) (closeRange ? 1 : 0));
        dest.writeByte((byte) (autoConnect ? 1 : 0));
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(firmwareUrl);
        dest.writeString(firmwareVersion);
        dest.writeString(appVersion);
        // Each ModelInfo writes its own three fields through its writeToParcel.
        dest.writeTypedList(models);
        dest.writeInt(connectTimeout);
        dest.writeInt(pollInterval);
        dest.writeInt(sampleRate);
        dest.writeInt(batchSize);
        dest.writeInt(idleTimeout);
        dest.writeByte((byte) (encrypted ? 1 : 0));
        dest.writeInt(baseDelay);
        dest.writeByte((byte) (localOnly ? 1 : 0));
        dest.writeInt(maxCount);
        dest.writeByte((byte) (allowBackground ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(weight);
        dest.writeByte((byte) (isPaired ? 1 : 0));
        dest.writeByte((byte) (enabledA ? 1 : 0));
        dest.writeByte((byte) (enabledB ? 1 : 0));
        dest.writeByte((byte) (enabledC ? 1 : 0));
        dest.writeStringList(shortValueStrings);
        dest.writeString(label);
        dest.writeStringList(profileNames);
        dest.writeStringList(supportedProfiles);
        dest.writeByte((byte) (hasFeature ? 1 : 0));
        dest.writeString(token);
        dest.writeString(url);
        dest.writeByte((byte) (needRestart ? 1 : 0));
        dest.writeByte((byte) (startOnBoot ? 1 : 0));
        dest.writeByte((byte) (gateOpen ? 1 : 0));
        dest.writeByte((byte) (isCompat ? 1 : 0));
        dest.writeInt(revision);
        writeFields(dest);
    }

    /**
     * Builds a new list on every call, mapping recognised names in input order, keeping duplicates
     * and logging unknown names. It returns null, not an empty list, for null or empty
     * profileNames or when nothing is recognised. For example ["A2DP", "X", "HEADSET_BR",
     * "A2DP_BR"] gives [2, 1, 2].
     */
    public List<Integer> getProfileTypes() {
        List<Integer> types = new ArrayList<>();
        if (profileNames == null || profileNames.isEmpty()) {
            return null;
        }
        // Headset profiles map to 1, A2DP profiles to 2
        for (String profileName: profileNames) {
            if (PROFILE_HEADSET.equals(profileName) || PROFILE_HEADSET_BR.equals(profileName)) {
                types.add(1);
            } else if (PROFILE_A2DP.equals(profileName) || PROFILE_A2DP_BR.equals(profileName)) {
                types.add(2);
            } else {
                Log.i(TAG, "unhandle profile");
            }
        }
        if (types.isEmpty()) {
            return null;
        }
        return types;
    }

    public void setPaired(boolean isPaired) {
        this.isPaired = isPaired;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setCloseRange(boolean closeRange) {
        this.closeRange = closeRange;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
