/*
 * Carries a plugin ability id, an engine version, a network type and an option string as a
 * Parcelable, so the request can be passed through a Parcel. The three shorter constructors
 * delegate to the four-argument one and fill any value left out with the defaults below. The
 * Parcel constructor reads the fields in the same order writeToParcel writes them: ability id,
 * engine version, network type, option. Changing the order on one side only would misread every
 * field after the change. Each deprecated accessor forwards to its current counterpart, so both
 * names read and write the same fields.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginRequestV2 implements Parcelable {
    /**
     * Default network type used when a constructor is not given one.
     */
    private static final int DEFAULT_NETWORK_TYPE = 0;

    /**
     * Default engine version used when a constructor is not given one.
     */
    private static final int DEFAULT_VERSION = -1;

    /**
     * Default option used when a constructor is not given one.
     */
    private static final String DEFAULT_OPTION = "";

    private int mAbilityId;

    private int mEngineVersion;

    private int mNetworkType;

    private String mOption;

    public PluginRequestV2(int abilityId) {
        // For example, new PluginRequestV2(5) produces ability id 5, engine version -1, network
        // type 0 and option "".
        this(abilityId, DEFAULT_VERSION, DEFAULT_NETWORK_TYPE, DEFAULT_OPTION);
    }

    public PluginRequestV2(int abilityId, int engineVersion) {
        this(abilityId, engineVersion, DEFAULT_NETWORK_TYPE, DEFAULT_OPTION);
    }

    public PluginRequestV2(int abilityId, int engineVersion, int networkType) {
        this(abilityId, engineVersion, networkType, DEFAULT_OPTION);
    }

    public PluginRequestV2(int abilityId, int engineVersion, int networkType, String option) {
        this.mAbilityId = abilityId;
        this.mEngineVersion = engineVersion;
        this.mNetworkType = networkType;
        // The option is stored as given; a null passed here or to setOption is written as a null
        // string and read back as null.
        this.mOption = option;
    }

    /**
     * Reached only through CREATOR. Its reads mirror writeToParcel step by step.
     */
    protected PluginRequestV2(Parcel in) {
        this.mAbilityId = in.readInt();
        this.mEngineVersion = in.readInt();
        this.mNetworkType = in.readInt();
        this.mOption = in.readString();
    }

    public static final Creator<PluginRequestV2> CREATOR = new Creator<PluginRequestV2>() {
        @Override
        public PluginRequestV2 createFromParcel(Parcel in) {
            return new PluginRequestV2(in);
        }

        @Override
        public PluginRequestV2[] newArray(int size) {
            return new PluginRequestV2[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAbilityId() {
        return mAbilityId;
    }

    /**
     * Deprecated alias that reads the same field as getAbilityId.
     */
    @Deprecated
    public int getEngineID() {
        return getAbilityId();
    }

    public int getEngineVersion() {
        return mEngineVersion;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public String getOption() {
        return mOption;
    }

    @Deprecated
    public int getVersion() {
        return getEngineVersion();
    }

    public void setAbilityId(int abilityId) {
        this.mAbilityId = abilityId;
    }

    @Deprecated
    public void setEngineID(int abilityId) {
        setAbilityId(abilityId);
    }

    public void setEngineVersion(int engineVersion) {
        this.mEngineVersion = engineVersion;
    }

    public void setNetworkType(int networkType) {
        this.mNetworkType = networkType;
    }

    public void setOption(String option) {
        this.mOption = option;
    }

    @Deprecated
    public void setVersion(int engineVersion) {
        setEngineVersion(engineVersion);
    }

    /**
     * Writes the three ints and then the string, in exactly the order the Parcel constructor reads
     * them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mAbilityId);
        dest.writeInt(this.mEngineVersion);
        dest.writeInt(this.mNetworkType);
        dest.writeString(this.mOption);
    }
}
