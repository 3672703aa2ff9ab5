/*
 * Carries the common per-request fields (request ID, caller, package name, table name and
 * extension) as five strings that can cross process boundaries through an Android Parcel. An
 * instance is filled either by the nested Builder, whose build() copies its five fields into a new
 * object, or by the no-arg constructor followed by setters. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel carries no field names and reading
 * out of order would swap values between fields. IdsKvCommonData and IdsDdsCommonData nest an
 * instance of this class inside their own parcels.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单条请求的公共参数
 */
public class IdsCommonData implements Parcelable {
    /**
     * 请求ID
     */
    private String mRequestId;
    /**
     * 调用者
     */
    private String mCaller;
    /**
     * 包名
     */
    private String mPackageName;
    /**
     * 表名
     */
    private String mTableName;
    /**
     * 扩展参数
     */
    private String mExtension;

    /**
     * The Parcelable framework uses this to rebuild instances: createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<IdsCommonData> CREATOR = new Creator<IdsCommonData>() {
        @Override
        public IdsCommonData createFromParcel(Parcel in) {
            return new IdsCommonData(in);
        }

        @Override
        public IdsCommonData[] newArray(int size) {
            return new IdsCommonData[size];
        }
    };

    public IdsCommonData() {
    }

    /**
     * Copies each Builder field as it is, so any field the builder never set stays null; passing a
     * null builder throws NullPointerException on the first access.
     */
    public IdsCommonData(Builder builder) {
        this.mRequestId = builder.mRequestId;
        this.mCaller = builder.mCaller;
        this.mPackageName = builder.mPackageName;
        this.mTableName = builder.mTableName;
        this.mExtension = builder.mExtension;
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them: request ID, caller,
     * package name, table name, extension; a string written as null comes back as null.
     */
    protected IdsCommonData(Parcel in) {
        this.mRequestId = in.readString();
        this.mCaller = in.readString();
        this.mPackageName = in.readString();
        this.mTableName = in.readString();
        this.mExtension = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getCaller() {
        return mCaller;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setCaller(String caller) {
        this.mCaller = caller;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public void setTableName(String tableName) {
        this.mTableName = tableName;
    }

    /**
     * Writes in a fixed order that matches the Parcel constructor, so a new field must be added at
     * the same position in both places; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mRequestId);
        parcel.writeString(mCaller);
        parcel.writeString(mPackageName);
        parcel.writeString(mTableName);
        parcel.writeString(mExtension);
    }

    /**
     * Each setter returns this so calls can chain. build() may be called more than once, and each
     * call creates a new IdsCommonData from the builder's current values.
     */
    public static class Builder {

        private String mRequestId;
        private String mCaller;

        private String mPackageName;

        private String mTableName;

        private String mExtension;

        public Builder() {
        }

        public Builder setCaller(String caller) {
            this.mCaller = caller;
            return this;
        }

        public IdsCommonData build() {
            return new IdsCommonData(this);
        }

        public Builder setExtension(String extension) {
            this.mExtension = extension;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.mPackageName = packageName;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.mRequestId = requestId;
            return this;
        }

        public Builder setTableName(String tableName) {
            this.mTableName = tableName;
            return this;
        }
    }
}
