/*
 * Mutable value object for one report record, carrying the three fields that HaReportInfoCache
 * stores, with a fluent builder as the public way to create one.
 */
package com.huawei.atom.decisionflow.datareporter;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class ReportInfoBean {
    /**
     * These JSON names match the column names of the cache table.
     */
    @SerializedName("timestamp")
    private long timeStamp;

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("extras")
    private String extras;

    /**
     * Package-private, so code outside this package creates instances through builder().
     */
    ReportInfoBean(long timeStamp, String eventId, String extras) {
        this.timeStamp = timeStamp;
        this.eventId = eventId;
        this.extras = extras;
    }

    public static ReportInfoBeanBuilder builder() {
        return new ReportInfoBeanBuilder();
    }

    public String getEventId() {
        return eventId;
    }

    public String getExtras() {
        return extras;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public static class ReportInfoBeanBuilder {
        private String eventId;

        private String extras;

        private long timeStamp;

        ReportInfoBeanBuilder() {
        }

        /**
         * Fields never set keep their defaults, 0 for the timestamp and null for the strings; each
         * call makes a new bean, so one builder can produce several.
         */
        public ReportInfoBean build() {
            return new ReportInfoBean(timeStamp, eventId, extras);
        }

        public ReportInfoBeanBuilder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public ReportInfoBeanBuilder extras(String extras) {
            this.extras = extras;
            return this;
        }

        public ReportInfoBeanBuilder timeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        /**
         * Prints the builder's pending field values, extras included.
         */
        @Override
        public String toString() {
            return "ReportInfoBean.ReportInfoBeanBuilder(" + "timeStamp=" + this.timeStamp + ", eventId="
                    + this.eventId + ", extras=" + this.extras + ")";
        }
    }
}
