package com.huawei.hiai.pdk.dataupload.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The upload data is deleted according to the device Id and device type
 *
 */
public class DataDeleteBean {
    /**
     * device ID
     */
    @SerializedName("deviceId")
    private String mDeviceId;

    /**
     * device type
     */
    @SerializedName("deviceCategory")
    private String mDeviceCategory;

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * build() always passes this, so the null branch never runs from the shown code.
     */
    private DataDeleteBean(Builder builder) {
        if (builder == null) {
            return;
        }

        // Copied once at build time; either value may be null if its setter was not called.
        mDeviceId = builder.mDeviceId;
        mDeviceCategory = builder.mDeviceCategory;
    }

    /**
     * Builder of DataDeleteBean
     *
     */
    public static class Builder {
        private String mDeviceId;

        private String mDeviceCategory;

        /**
         * set device id
         *
         * @param deviceId device id
         * @return builder
         */
        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * set device category
         *
         * @param deviceCategory deviceCategory
         * @return builder
         */
        public Builder setDeviceCategory(String deviceCategory) {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        /**
         * Builder for DataDeleteBean
         *
         * @return DataDeleteBean
         */
        public DataDeleteBean build() {
            // No check for missing id or category; callers get a bean with nulls if they skip a
            // setter.
            return new DataDeleteBean(this);
        }
    }
}
