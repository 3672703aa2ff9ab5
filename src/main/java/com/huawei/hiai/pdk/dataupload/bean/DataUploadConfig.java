package com.huawei.hiai.pdk.dataupload.bean;

import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;

/**
 * build upload config
 *
 */
public class DataUploadConfig {
    /**
     * upload mode
     */
    public enum UploadMode {
        /**
         * Efficiency priority mode.
         */
        EFFICIENCY,

        /**
         * power consumption priority mode.
         */
        POWER_CONSUMPTION
    }

    /**
     * authentication information
     */
    private AuthInfo mAuthInfo;

    /**
     * upload mode
     */
    private UploadMode mUploadMode;

    /**
     * app name
     */
    private String mAppName;

    /**
     * app version
     */
    private String mAppVersion;

    /**
     * algorithm name
     */
    private String mAlgorithmName;

    /**
     * algorithm version
     */
    private String mAlgorithmVersion;

    /**
     * chip platform
     */
    private String mChipPlatform;

    /**
     * rom version
     */
    private String mRomVersion;

    /**
     * os version
     */
    private String mOsVersion;

    /**
     * device brand
     */
    private String mDeviceBrand;

    /**
     * data upload url
     */
    private String mDataUploadUrl;

    /**
     * authentication url
     */
    private String mAuthenticationUrl;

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

    /**
     * Returned as stored, without a copy, so the caller shares the instance with this config.
     */
    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    /**
     * May be null when the builder never set it; nothing here checks the format of either url.
     */
    public String getAuthenticationUrl() {
        return mAuthenticationUrl;
    }

    public String getChipPlatform() {
        return mChipPlatform;
    }

    public String getDataUploadUrl() {
        return mDataUploadUrl;
    }

    public String getDeviceBrand() {
        return mDeviceBrand;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getRomVersion() {
        return mRomVersion;
    }

    /**
     * Null, not a default mode, when setUploadMode was never called.
     */
    public UploadMode getUploadMode() {
        return mUploadMode;
    }

    /**
     * build() always passes this, so the null branch is not reached from the shown code.
     */
    private DataUploadConfig(Builder builder) {
        if (builder == null) {
            return;
        }

        // Fields are copied once at build time; reusing the builder later does not touch this
        // config.
        mAuthInfo = builder.mAuthInfo;
        mUploadMode = builder.mUploadMode;
        mAppName = builder.mAppName;
        mAppVersion = builder.mAppVersion;
        mAlgorithmName = builder.mAlgorithmName;
        mAlgorithmVersion = builder.mAlgorithmVersion;
        mChipPlatform = builder.mChipPlatform;
        mRomVersion = builder.mRomVersion;
        mOsVersion = builder.mOsVersion;
        mDeviceBrand = builder.mDeviceBrand;
        mDataUploadUrl = builder.mDataUploadUrl;
        mAuthenticationUrl = builder.mAuthenticationUrl;
    }

    /**
     * Builder of DataUploadConfig
     *
     */
    public static class Builder {
        /**
         * Kept by reference, so the config and the builder share the same AuthInfo object.
         */
        private AuthInfo mAuthInfo;

        /**
         * No default mode is chosen; this stays null until setUploadMode is called.
         */
        private UploadMode mUploadMode;

        private String mAppName;

        private String mAppVersion;

        private String mAlgorithmName;

        private String mAlgorithmVersion;

        private String mChipPlatform;

        private String mRomVersion;

        private String mOsVersion;

        private String mDeviceBrand;

        /**
         * Both urls are plain strings with no format or null check.
         */
        private String mDataUploadUrl;

        private String mAuthenticationUrl;

        /**
         * set authentication info
         *
         * @param authInfo authentication info
         * @return builder
         */
        public Builder setAuthInfo(AuthInfo authInfo) {
            this.mAuthInfo = authInfo;
            return this;
        }

        /**
         * set upload mode
         *
         * @param uploadMode upload mode
         * @return builder
         */
        public Builder setUploadMode(UploadMode uploadMode) {
            this.mUploadMode = uploadMode;
            return this;
        }

        /**
         * set app name
         *
         * @param appName app name
         * @return bulider
         */
        public Builder setAppName(String appName) {
            this.mAppName = appName;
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
         * algorithm name
         *
         * @param algorithmName algorithm name
         * @return builder
         */
        public Builder setAlgorithmName(String algorithmName) {
            this.mAlgorithmName = algorithmName;
            return this;
        }

        /**
         * algorithm version
         *
         * @param algorithmVersion algorithm version
         * @return builder
         */
        public Builder setAlgorithmVersion(String algorithmVersion) {
            this.mAlgorithmVersion = algorithmVersion;
            return this;
        }

        /**
         * chip platform
         *
         * @param chipPlatform chip platform
         * @return builder
         */
        public Builder setChipPlatform(String chipPlatform) {
            this.mChipPlatform = chipPlatform;
            return this;
        }

        /**
         * rom version
         *
         * @param romVersion rom version
         * @return Builder
         */
        public Builder setRomVersion(String romVersion) {
            this.mRomVersion = romVersion;
            return this;
        }

        /**
         * os version
         *
         * @param osVersion os version
         * @return builder
         */
        public Builder setOsVersion(String osVersion) {
            this.mOsVersion = osVersion;
            return this;
        }

        /**
         * device brand
         *
         * @param deviceBrand device brand
         * @return builder
         */
        public Builder setDeviceBrand(String deviceBrand) {
            this.mDeviceBrand = deviceBrand;
            return this;
        }

        /**
         * data upload url
         *
         * @param dataUploadUrl data upload url
         * @return builder
         */
        public Builder setDataUploadUrl(String dataUploadUrl) {
            // Stored as given; an empty or malformed url is accepted here.
            this.mDataUploadUrl = dataUploadUrl;
            return this;
        }

        /**
         * authentication url
         *
         * @param authenticationUrl authentication url
         * @return builder
         */
        public Builder setAuthenticationUrl(String authenticationUrl) {
            this.mAuthenticationUrl = authenticationUrl;
            return this;
        }

        /**
         * Builder for DataUploadConfig
         *
         * @return DataUploadConfig
         */
        public DataUploadConfig build() {
            // A new config per call, so one builder can yield several configs sharing the same
            // AuthInfo.
            return new DataUploadConfig(this);
        }
    }
}
