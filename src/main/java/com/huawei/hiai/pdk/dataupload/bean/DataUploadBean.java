package com.huawei.hiai.pdk.dataupload.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The upload data is encapsulated into a bean
 *
 */
public class DataUploadBean {
    /**
     * device id
     */
    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    /**
     * app verison
     */
    @Expose
    @SerializedName("appVer")
    private String mAppVersion;

    /**
     * app name
     */
    @Expose
    @SerializedName("appName")
    private String mAppName;

    /**
     * algorithm produce version
     */
    @Expose
    @SerializedName("algorithmVer")
    private String mAlgorithmVersion;

    /**
     * algorithm name
     */
    @Expose
    @SerializedName("algorithmName")
    private String mAlgorithmName;

    /**
     * client time
     */
    @Expose
    @SerializedName("clientTime")
    private long mClientTime;

    /**
     * device category
     */
    @Expose
    @SerializedName("deviceCategory")
    private String mDeviceCategory;

    /**
     * device model
     */
    @Expose
    @SerializedName("deviceModel")
    private String mDeviceModel;

    /**
     * rom version
     */
    @Expose
    @SerializedName("romVer")
    private String mRomVersion;

    /**
     * chipset platform
     */
    @Expose
    @SerializedName("chipsetPlatform")
    private String mChipPlatform;

    /**
     * device brand
     */
    @Expose
    @SerializedName("deviceBrand")
    private String mDeviceBrand;

    /**
     * os version
     */
    @Expose
    @SerializedName("osVersion")
    private String mOsVersion;

    /**
     * data content
     */
    @Expose(serialize = false)
    @SerializedName("dataValue")
    private byte[] mDataValue;

    /**
     * data content list
     */
    @Expose
    @SerializedName("data")
    private List<DataContentBean> mDataContentList;

    /**
     * the group amount of data to be uploaded
     */
    @Expose(serialize = false)
    @SerializedName("uploadGroupCount")
    private int mUploadGroupCount;

    public String getAlgorithmName() {
        return mAlgorithmName;
    }

    public String getAlgorithmVersion() {
        return mAlgorithmVersion;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getChipPlatform() {
        return mChipPlatform;
    }

    public long getClientTime() {
        return mClientTime;
    }

    /**
     * The list is the one given to the builder, not a copy, so changes by its owner show through
     * here.
     */
    public List<DataContentBean> getDataContentList() {
        return mDataContentList;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this bean.
     */
    public byte[] getDataValue() {
        return mDataValue;
    }

    public String getDeviceBrand() {
        return mDeviceBrand;
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getRomVersion() {
        return mRomVersion;
    }

    /**
     * Zero when the builder never set a count.
     */
    public int getUploadGroupCount() {
        return mUploadGroupCount;
    }

    /**
     * build() always passes this, so the null branch is not reached from the shown code.
     */
    private DataUploadBean(Builder builder) {
        if (builder == null) {
            return;
        }

        // Every field is copied once here; later builder calls do not alter a bean already built.
        mDeviceId = builder.mDeviceId;
        mAppVersion = builder.mAppVersion;
        mAppName = builder.mAppName;
        mAlgorithmVersion = builder.mAlgorithmVersion;
        mAlgorithmName = builder.mAlgorithmName;
        mClientTime = builder.mClientTime;
        mDeviceCategory = builder.mDeviceCategory;
        mDeviceModel = builder.mDeviceModel;
        mRomVersion = builder.mRomVersion;
        mChipPlatform = builder.mChipPlatform;
        mDeviceBrand = builder.mDeviceBrand;
        mOsVersion = builder.mOsVersion;
        // Array and list are shared by reference with the builder, not copied.
        mDataValue = builder.mDataValue;
        mDataContentList = builder.mDataContentList;
        mUploadGroupCount = builder.mUploadGroupCount;
    }

    /**
     * Builder for DataUploadBean
     *
     */
    public static class Builder {
        private String mDeviceId;

        private String mAppVersion;

        private String mAppName;

        private String mAlgorithmVersion;

        private String mAlgorithmName;

        /**
         * Stays zero unless setClientTime is called, and zero is then serialized.
         */
        private long mClientTime;

        private String mDeviceCategory;

        private String mDeviceModel;

        private String mRomVersion;

        private String mChipPlatform;

        private String mDeviceBrand;

        private String mOsVersion;

        private byte[] mDataValue;

        private List<DataContentBean> mDataContentList;

        private int mUploadGroupCount;

        /**
         * set device id
         *
         * @param deviceId device id
         * @return Builder
         */
        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * set app version
         *
         * @param appVersion app version
         * @return builder
         */
        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        /**
         * set app name
         *
         * @param appName app name
         * @return builder
         */
        public Builder setAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        /**
         * set algorithm version
         *
         * @param algorithmVersion algorithm version
         * @return builder
         */
        public Builder setAlgorithmVersion(String algorithmVersion) {
            this.mAlgorithmVersion = algorithmVersion;
            return this;
        }

        /**
         * set algorithm name
         *
         * @param algorithmName algoritnm name
         * @return builder
         */
        public Builder setAlgorithmName(String algorithmName) {
            this.mAlgorithmName = algorithmName;
            return this;
        }

        /**
         * set client time
         *
         * @param clientTime client time
         * @return builder
         */
        public Builder setClientTime(long clientTime) {
            this.mClientTime = clientTime;
            return this;
        }

        /**
         * set device category
         *
         * @param deviceCategory device category
         * @return builder
         */
        public Builder setDeviceCategory(String deviceCategory) {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        /**
         * set device model
         *
         * @param deviceModel device model
         * @return builder
         */
        public Builder setDeviceModel(String deviceModel) {
            this.mDeviceModel = deviceModel;
            return this;
        }

        /**
         * set rom version
         *
         * @param romVersion rom version
         * @return builder
         */
        public Builder setRomVersion(String romVersion) {
            this.mRomVersion = romVersion;
            return this;
        }

        /**
         * Conversion chip platform
         *
         * @param chipPlatform chip platform
         * @return Builder
         */
        public Builder setChipPlatform(String chipPlatform) {
            this.mChipPlatform = chipPlatform;
            return this;
        }

        /**
         * Device brand construction
         *
         * @param deviceBrand device brand
         * @return Builder
         */
        public Builder setDeviceBrand(String deviceBrand) {
            this.mDeviceBrand = deviceBrand;
            return this;
        }

        /**
         * set os version construction
         *
         * @param osVersion os version
         * @return Builder
         */
        public Builder setOsVersion(String osVersion) {
            this.mOsVersion = osVersion;
            return this;
        }

        /**
         * set data value construction
         *
         * @param dataValue data value
         * @return Builder
         */
        public Builder setDataValue(byte[] dataValue) {
            // Stored without a copy; the built bean holds this same array.
            this.mDataValue = dataValue;
            return this;
        }

        /**
         * set data content list construction
         *
         * @param dataContentList data content list
         * @return Builder
         */
        public Builder setDataContentList(List<DataContentBean> dataContentList) {
            // Stored without a copy; the built bean holds this same list, and null is accepted.
            this.mDataContentList = dataContentList;
            return this;
        }

        /**
         * set upload group count construction
         *
         * @param uploadGroupCount upload group count
         * @return Builder
         */
        public Builder setUploadGroupCount(int uploadGroupCount) {
            // No range check, so negative or zero counts pass through unchanged.
            this.mUploadGroupCount = uploadGroupCount;
            return this;
        }

        /**
         * Builder for build datauploadbean
         *
         * @return DataUploadBean
         */
        public DataUploadBean build() {
            // Unset string fields stay null and numeric ones zero; nothing is validated before
            // building.
            return new DataUploadBean(this);
        }
    }
}
