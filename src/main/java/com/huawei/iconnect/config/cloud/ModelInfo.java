/*
 * Parcelable entry holding a model name, an alias and an integer version; ConfigInfo keeps these
 * in its models list and parcels them through writeTypedList. The Parcel constructor reads the
 * three fields in the order writeToParcel writes them.
 */
package com.huawei.iconnect.config.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelInfo implements Parcelable {
    /**
     * ConfigInfo.findModelByName compares this name against an upper-cased query, so only
     * upper-case names can be found.
     */
    private String modelName;
    private String alias;
    private int version;

    public ModelInfo() {
    }

    public int getVersion() {
        return version;
    }

    public String getAlias() {
        return alias;
    }

    public String getModelName() {
        return modelName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelName);
        dest.writeString(alias);
        dest.writeInt(version);
    }

    /**
     * Reads name, alias and version in writeToParcel order; reordering either side corrupts every
     * later model in the list.
     */
    protected ModelInfo(Parcel in) {
        modelName = in.readString();
        alias = in.readString();
        version = in.readInt();
    }

    public static final Creator<ModelInfo> CREATOR = new Creator<ModelInfo>() {
        @Override
        public ModelInfo createFromParcel(Parcel in) {
            return new ModelInfo(in);
        }

        @Override
        public ModelInfo[] newArray(int size) {
            return new ModelInfo[size];
        }
    };
}
