/*
 * Carries one offline sync result for reporting: the data source, the number of items, a result
 * code and a time, written by Gson under the keys in the annotations. HaReportManager fills it
 * through the builder with a code from OfflineSyncResultCode and the current time, then serialises
 * it.
 */
package com.huawei.recommendsystem.hareportor;

import com.google.gson.annotations.SerializedName;

/**
 * 离线数据上报bean
 *
 */
public class OfflineDataReportBean {
    @SerializedName("source")
    private String source;

    /**
     * Left at 0 by failure reports, which never set it.
     */
    @SerializedName("count")
    private int count;

    /**
     * Holds an OfflineSyncResultCode value, 0 or -1 where HaReportManager sets it.
     */
    @SerializedName("errorCode")
    private int errorCode;

    /**
     * Milliseconds since the epoch when built through HaReportManager.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Package-private; instances are made through the builder.
     */
    OfflineDataReportBean(String source, int count, int errorCode, long timestamp) {
        this.source = source;
        this.count = count;
        this.errorCode = errorCode;
        this.timestamp = timestamp;
    }

    /**
     * 离线上报bean的builder
     *
     * @return builder
     */
    public static OfflineDataReportBeanBuilder builder() {
        return new OfflineDataReportBeanBuilder();
    }

    public int getCount() {
        return count;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 离线bean的builder
     */
    public static class OfflineDataReportBeanBuilder {
        /**
         * Fields left unset build as null or 0, so an unset errorCode reads the same as the
         * success code 0.
         */
        private String source;
        private int count;
        private int errorCode;
        private long timestamp;

        OfflineDataReportBeanBuilder() {
        }

        /**
         * 构建函数
         *
         * @return 离线上报bean
         */
        public OfflineDataReportBean build() {
            // Copies the current values, so later changes to the builder do not affect beans
            // already built.
            return new OfflineDataReportBean(this.source, this.count, this.errorCode, this.timestamp);
        }

        public OfflineDataReportBeanBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public OfflineDataReportBeanBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public OfflineDataReportBeanBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public OfflineDataReportBeanBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public String toString() {
            return "OfflineDataReportBean.OfflineDataReportBeanBuilder(source=" + this.source + ", count=" + this.count + ", errorCode=" + this.errorCode + ", timestamp=" + this.timestamp + ")";
        }
    }
}
