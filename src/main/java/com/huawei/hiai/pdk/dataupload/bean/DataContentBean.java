package com.huawei.hiai.pdk.dataupload.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * data content of an upload
 *
 */
public class DataContentBean {
    /**
     * correlative data name
     */
    @Expose
    @SerializedName("fileName")
    private String mFileName;

    /**
     * data label
     */
    @Expose
    @SerializedName("label")
    private String mDataLabel;

    /**
     * data content correlative id, serialized as type
     */
    @Expose
    @SerializedName("type")
    private String mCorrelativeId;

    /**
     * data collect cost time
     */
    @Expose
    @SerializedName("costTime")
    private long mCostTime;

    /**
     * Zero when the builder never set a cost time, since the long field keeps its default.
     */
    public long getCostTime() {
        return mCostTime;
    }

    public String getDataLabel() {
        return mDataLabel;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getCorrelativeId() {
        return mCorrelativeId;
    }

    /**
     * build() always passes this, so the null branch does not run in practice and would leave all
     * fields at their defaults.
     */
    private DataContentBean(Builder builder) {
        if (builder == null) {
            return;
        }

        // Values are copied at build time, so later builder calls do not alter this bean.
        mFileName = builder.mFileName;
        mDataLabel = builder.mDataLabel;
        mCorrelativeId = builder.mCorrelativeId;
        mCostTime = builder.mCostTime;
    }

    /**
     * Builder for DataContentBean
     */
    public static class Builder {
        private String mFileName;

        private String mDataLabel;

        /**
         * Serialized under the JSON key "type", not "correlativeId"; renaming the annotation
         * changes the wire format.
         */
        private String mCorrelativeId;

        /**
         * Left at zero unless setCostTime is called, and zero is then serialized as is.
         */
        private long mCostTime;

        /**
         * set file name
         *
         * @param fileName file name
         * @return builder
         */
        public Builder setFileName(String fileName) {
            this.mFileName = fileName;
            return this;
        }

        /**
         * set data label
         *
         * @param dataLabel data label
         * @return builder
         */
        public Builder setDataLabel(String dataLabel) {
            this.mDataLabel = dataLabel;
            return this;
        }

        /**
         * set correlativeId
         *
         * @param correlativeId correlative id
         * @return builder
         */
        public Builder setCorrelativeId(String correlativeId) {
            this.mCorrelativeId = correlativeId;
            return this;
        }

        /**
         * set cost time
         *
         * @param costTime cost time
         * @return builder
         */
        public Builder setCostTime(long costTime) {
            this.mCostTime = costTime;
            return this;
        }

        /**
         * build DataContentBean
         *
         * @return DataContentBean
         */
        public DataContentBean build() {
            // Fields left unset stay null, or zero for cost time; nothing is validated here.
            return new DataContentBean(this);
        }
    }
}
