/*
 * Describes a user-profile record as an Entity with a dataId, a schemaId, a value, a valueSchema
 * and a map of dimension keys to dimension values, each serialized by Gson under its own name.
 * Callers fill the nested Builder, where the map can be filled two ways: named helpers write under
 * fixed keys taken from UserProfileDimensionKey, and addDimensionSchema takes any key. build()
 * then copies the builder's fields. isValid() checks the Entity base first and then the fields
 * this class requires.
 */
package com.huawei.hiai.pdk.dataservice.standard.userprofile.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Entity;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 用户画像。
 */
public class UserProfile extends Entity {
    /**
     * Log tag passed to HiAILog when the base-entity check in isValid fails.
     */
    private static final String TAG = "UserProfile";

    /**
     * 数据标识，领域内唯一，可包含schemaId。
     */
    @SerializedName("dataId")
    private String dataId;

    /**
     * 数据类型。可扩展的元素集合以key/value的形式提供。
     */
    @SerializedName("dimensionSchema")
    private Map<String, String> dimensionSchema;

    /**
     * 对画像的分类。
     */
    @SerializedName("schemaId")
    private String schemaId;

    /**
     * 画像中需要存储的内容。
     */
    @SerializedName("value")
    private String value;

    /**
     * 内容的类型。
     */
    @SerializedName("valueSchema")
    private String valueSchema;

    public String getDataId() {
        return dataId;
    }

    public Map<String, String> getDimensionSchema() {
        return dimensionSchema;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public String getValue() {
        return value;
    }

    public String getValueSchema() {
        return valueSchema;
    }

    /**
     * Only a failed base check is logged. When this class's own fields fail the check, it returns
     * false without a log line.
     */
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            HiAILog.e(TAG, "entity params is invalid: udid or uid is empty");
            return false;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so dataId and schemaId must hold
        // text. value only has to be non-null, so "" passes. valueSchema is not checked. The map
        // may be empty, because noneMatch on no values is true, but no value in it may be null.
        // For example, calling addTime(null) stores a null value, so isValid() returns false even
        // when every other field is set.
        return !TextUtils.isEmpty(dataId) && !TextUtils.isEmpty(schemaId) && value != null && dimensionSchema != null
            && (dimensionSchema.values().stream().noneMatch(Objects::isNull));
    }

    /**
     * The dimension map is assigned, not copied, so the built profile and its Builder share one
     * map. Any add call made on the Builder after build() also changes this profile's
     * dimensionSchema.
     */
    private UserProfile(Builder builder) {
        super(builder);
        this.dataId = builder.dataId;
        this.dimensionSchema = builder.dimensionSchema;
        this.schemaId = builder.schemaId;
        this.valueSchema = builder.valueSchema;
        this.value = builder.value;
    }

    /**
     * The builder's map starts as an empty HashMap, so a profile built without any dimension still
     * passes the map check in isValid. The setters return this directly, which is the same object
     * self() returns.
     */
    public static class Builder extends Entity.Builder<Builder> {
        /**
         * 数据标识，领域内唯一，可包含schemaId。
         */
        private String dataId;

        /**
         * 画像中需要存储的内容。
         */
        private String value;

        /**
         * 对画像的分类。
         */
        private String schemaId;

        /**
         * 数据类型。可扩展的元素集合以key/value的形式提供。
         */
        private Map<String, String> dimensionSchema = new HashMap<>();

        /**
         * 内容的类型。
         */
        private String valueSchema;

        /**
         * 构建。
         *
         * @return UserProfile
         */
        public UserProfile build() {
            // build() does no validation, so callers must run isValid() on the result themselves.
            return new UserProfile(this);
        }

        /**
         * 添加数据类型。
         *
         * @param dataType 数据类型。
         * @return Builder
         */
        public Builder addDataType(String dataType) {
            // Each helper uses put, so a second call for the same dimension replaces the earlier
            // value. The same thing happens when addDimensionSchema is given the same key string
            // as a helper.
            dimensionSchema.put(UserProfileDimensionKey.DATA_TYPE_DIMENSION.getDimensionKey(), dataType);
            return this;
        }

        /**
         * 添加数据类型。
         *
         * @param key   键值。
         * @param value 数据类型。
         * @return Builder
         */
        public Builder addDimensionSchema(String key, String value) {
            // Accepts any key, including one a named helper also uses. A null value is stored as
            // given and later makes isValid() return false.
            dimensionSchema.put(key, value);
            return this;
        }

        /**
         * 添加学习维度。
         *
         * @param learningKey 学习维度
         * @return Builder
         */
        public Builder addLearningKey(String learningKey) {
            dimensionSchema.put(UserProfileDimensionKey.LEARNING_KEY_DIMENSION.getDimensionKey(), learningKey);
            return this;
        }

        /**
         * 添加来源维度。
         *
         * @param source 来源维度。
         * @return Builder
         */
        public Builder addSource(String source) {
            dimensionSchema.put(UserProfileDimensionKey.SOURCE_DIMENSION.getDimensionKey(), source);
            return this;
        }

        /**
         * 添加地点维度。
         *
         * @param spatial 地点维度。
         * @return Builder
         */
        public Builder addSpatial(String spatial) {
            dimensionSchema.put(UserProfileDimensionKey.SPATIAL_DIMENSION.getDimensionKey(), spatial);
            return this;
        }

        /**
         * 添加时间维度。
         *
         * @param time 时间维度。
         * @return Builder
         */
        public Builder addTime(String time) {
            dimensionSchema.put(UserProfileDimensionKey.TIME_DIMENSION.getDimensionKey(), time);
            return this;
        }

        /**
         * 设置DataId。
         *
         * @param dataId DataId。
         * @return Builder
         */
        public Builder dataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        /**
         * 设置schemaId。
         *
         * @param schemaId schemaId。
         * @return Builder
         */
        public Builder schemaId(String schemaId) {
            this.schemaId = schemaId;
            return this;
        }

        /**
         * Lets setters inherited from Entity.Builder return this Builder type, so the
         * profile-specific setters stay chainable after them.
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

        /**
         * 设置valueSchema。
         *
         * @param valueSchema valueSchema。
         * @return Builder
         */
        public Builder valueSchema(String valueSchema) {
            this.valueSchema = valueSchema;
            return this;
        }
    }
}
