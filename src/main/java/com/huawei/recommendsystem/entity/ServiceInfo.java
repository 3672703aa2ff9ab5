/*
 * Holds one recommended service, read or written by Gson under the keys in the annotations:
 * package name, service id, intent id, score, uid, service type as a string and a list of source
 * names. Score and uid are boxed, so they stay null when absent instead of defaulting to zero. New
 * instances come from the builder, which gathers values through chained setters and passes them to
 * the package-private constructor in build. The plain setters change an instance afterwards.
 */
package com.huawei.recommendsystem.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 服务信息实体（包括来自数据中心的的卡片、FA、元服务信息）
 *
 */
public class ServiceInfo {
    /**
     * 服务包名
     */
    @SerializedName("packageName")
    private String packageName;

    /**
     * 服务名
     */
    @SerializedName("serviceId")
    private String serviceId;

    /**
     * 意图id
     */
    @SerializedName("intentId")
    private String intentId;

    /**
     * 分数
     */
    @SerializedName("score")
    private Float score;

    /**
     * uid
     */
    @SerializedName("uid")
    private Integer uid;

    /**
     * 服务类型
     */
    @SerializedName("serviceType")
    private String serviceType;


    /**
     * 来源
     */
    @SerializedName("sources")
    private List<String> sources;

    /**
     * Package-private, so code outside this package goes through builder(). Arguments are stored
     * as given, with no checks or defaults, and sources keeps the caller's list object.
     */
    ServiceInfo(String packageName, String serviceId, String intentId, Float score, Integer uid, String serviceType, List<String> sources) {
        this.packageName = packageName;
        this.serviceId = serviceId;
        this.intentId = intentId;
        this.score = score;
        this.uid = uid;
        this.serviceType = serviceType;
        this.sources = sources;
    }

    /**
     * 获取建造器
     * @return 服务实体建造器 {@link ServiceInfoBuilder}
     */
    public static ServiceInfoBuilder builder() {
        // Each call returns a new, empty builder with every field null.
        return new ServiceInfoBuilder();
    }

    /**
     * 获取意图id
     * @return 意图id
     */
    public String getIntentId() {
        return intentId;
    }

    /**
     * 获取包名
     * @return 包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取评分
     * @return 评分
     */
    public Float getScore() {
        // Null when no score was set; unboxing it without a check throws NullPointerException.
        return score;
    }

    /**
     * 获取服务名
     * @return 服务名
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 获取服务类型
     *
     * @return 服务类型
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * 获取来源
     *
     * @return 来源
     */
    public List<String> getSources() {
        // Returns the stored list itself, so changes made through it alter this instance.
        return sources;
    }

    /**
     * 获取uid
     * @return uid
     */
    public Integer getUid() {
        // Null when unset; unboxing an absent uid throws NullPointerException.
        return uid;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    /**
     * Mutable collector of field values. Any field not set stays null when build runs. One builder
     * can build several instances, and those instances then share the same sources list.
     */
    public static class ServiceInfoBuilder {
        private String packageName;
        private String serviceId;
        private String intentId;
        private Float score;
        private Integer uid;
        private String serviceType;
        private List<String> sources;

        ServiceInfoBuilder() {
        }

        /**
         * 构建服务实体类 {@link ServiceInfo}
         *
         * @return 构建后的服务信息实例
         */
        public ServiceInfo build() {
            // Argument order must match the constructor: package name, service id, intent id,
            // score, uid, service type, sources.
            return new ServiceInfo(this.packageName, this.serviceId, this.intentId, this.score, this.uid, this.serviceType, this.sources);
        }

        /**
         * 设置意图id
         *
         * @param intentId 意图id
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        /**
         * 设置包名
         *
         * @param packageName 包名
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * 设置评分
         *
         * @param score 评分
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setScore(Float score) {
            this.score = score;
            return this;
        }

        /**
         * 设置服务名
         *
         * @param serviceId 服务名
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        /**
         * 设置服务类型
         *
         * @param serviceType 服务类型
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        /**
         * 设置来源
         *
         * @param sources 来源
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setSources(List<String> sources) {
            this.sources = sources;
            return this;
        }

        /**
         * 设置uid
         *
         * @param uid uid
         * @return {@link ServiceInfoBuilder}
         */
        public ServiceInfoBuilder setUid(Integer uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Lists the values gathered so far for logging; this is not the JSON form Gson writes.
         */
        @Override
        public String toString() {
            return "ServiceInfo.ServiceInfoBuilder(packageName=" + this.packageName + ", serviceId=" + this.serviceId + ", intentId=" + this.intentId + ", score=" + this.score + ", uid=" + this.uid + ", serviceType=" + this.serviceType + ", sources=" + this.sources + ")";
        }
    }
}
