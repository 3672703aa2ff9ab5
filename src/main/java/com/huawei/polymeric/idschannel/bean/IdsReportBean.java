/*
 * Holds one report record of six string fields for JSON serialization with Gson, under the keys
 * given by each SerializedName. Instances come from builder(): each setter stores one value and
 * returns the builder for chaining, and build copies the current values into a new bean. The bean
 * exposes no accessors, so its values are read back through Gson serialization.
 */
package com.huawei.polymeric.idschannel.bean;

import com.google.gson.annotations.SerializedName;

public class IdsReportBean {
    @SerializedName("resourceId")
    private String resourceId;
    @SerializedName("operateType")
    private String operateType;
    @SerializedName("version")
    private String version;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("result")
    private String result;
    @SerializedName("failReason")
    private String failReason;

    /**
     * Package-private, so code outside this package creates beans only through the builder.
     */
    IdsReportBean(String resourceId, String operateType, String version, String timestamp, String result,
                  String failReason) {
        this.resourceId = resourceId;
        this.operateType = operateType;
        this.version = version;
        this.timestamp = timestamp;
        this.result = result;
        this.failReason = failReason;
    }

    public static IdsReportBeanBuilder builder() {
        return new IdsReportBeanBuilder();
    }

    public static class IdsReportBeanBuilder {
        private String resourceId;
        private String operateType;
        private String version;
        private String timestamp;
        private String result;
        private String failReason;

        /**
         * Fields left unset stay null, and by default Gson leaves null fields out of the JSON.
         */
        IdsReportBeanBuilder() {
        }

        public IdsReportBeanBuilder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public IdsReportBeanBuilder operateType(String operateType) {
            this.operateType = operateType;
            return this;
        }

        public IdsReportBeanBuilder version(String version) {
            this.version = version;
            return this;
        }

        public IdsReportBeanBuilder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public IdsReportBeanBuilder result(String result) {
            this.result = result;
            return this;
        }

        public IdsReportBeanBuilder failReason(String failReason) {
            this.failReason = failReason;
            return this;
        }

        /**
         * The builder can be reused: each build call copies the current values into a separate
         * bean, so later setter calls do not change beans already built.
         */
        public IdsReportBean build() {
            return new IdsReportBean(this.resourceId, this.operateType, this.version, this.timestamp, this.result,
                this.failReason);
        }

        @Override
        public String toString() {
            // Describes the builder's pending values, not a built bean.
            return "IdsReportBean.IdsReportBeanBuilder(resourceId=" + this.resourceId + ", operateType="
                + this.operateType + ", version=" + this.version + ", timestamp=" + this.timestamp + ", result="
                + this.result + ", failReason=" + this.failReason + ")";
        }
    }
}
