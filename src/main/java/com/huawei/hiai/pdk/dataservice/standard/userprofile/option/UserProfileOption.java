/*
 * Holds query parameters for looking up a user profile, as an Option carrying a dataId, a
 * dimension map and a value, which Gson serializes under those names. The nested Builder collects
 * the three values, and build() copies them through the private constructor without checking them.
 * Unlike UserProfile's builder, this map starts out null and is replaced whole by
 * dimensionSchema() rather than filled one key at a time.
 */
package com.huawei.hiai.pdk.dataservice.standard.userprofile.option;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Option;

import java.util.Map;

/**
 * 查询用户画像时调用此接口。
 */
public class UserProfileOption extends Option {
    /**
     * 数据标识，领域内唯一。
     */
    @SerializedName("dataId")
    private String dataId;

    /**
     * 数据类型。可扩展的元素集合以key/value的形式提供。
     */
    @SerializedName("dimensionSchema")
    private Map<String, String> dimensionSchema;

    /**
     * 画像中需要存储的内容。
     */
    @SerializedName("value")
    private String value;

    /**
     * The caller's map is kept by reference, so changes the caller makes to that map after build()
     * show up in this option.
     */
    private UserProfileOption(Builder builder) {
        super(builder);
        this.dataId = builder.dataId;
        this.dimensionSchema = builder.dimensionSchema;
        this.value = builder.value;
    }

    public String getDataId() {
        return dataId;
    }

    public Map<String, String> getDimensionSchema() {
        return dimensionSchema;
    }

    public String getValue() {
        return value;
    }

    public static class Builder extends Option.Builder<Builder> {
        /**
         * 数据标识，领域内唯一。
         */
        private String dataId;

        /**
         * 数据类型。可扩展的元素集合以key/value的形式提供。
         */
        private Map<String, String> dimensionSchema;

        /**
         * 画像中需要存储的内容。
         */
        private String value;

        public UserProfileOption build() {
            return new UserProfileOption(this);
        }

        /**
         * 设置DataId。
         *
         * @param dataId DataId。
         * @return Builder
         */
        public Builder dataId(String dataId) {
            // Stores the value as given: null and "" are not rejected here or in build().
            this.dataId = dataId;
            return this;
        }

        /**
         * 设置dimensionSchema。
         *
         * @param dimensionSchema dimensionSchema。
         * @return Builder
         */
        public Builder dimensionSchema(Map<String, String> dimensionSchema) {
            // Passing null, or never calling this method, leaves getDimensionSchema() returning
            // null.
            this.dimensionSchema = dimensionSchema;
            return this;
        }

        /**
         * Returns this concrete Builder so setters inherited from Option.Builder chain back to
         * this class's dataId, dimensionSchema and value setters.
         */
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * 设置value。
         *
         * @param value value。
         * @return Builder
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }
    }
}
