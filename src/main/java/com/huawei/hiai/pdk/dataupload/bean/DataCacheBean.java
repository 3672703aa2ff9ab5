package com.huawei.hiai.pdk.dataupload.bean;

/**
 * DataCacheBean
 *
 */
public class DataCacheBean {
    /**
     * The array is stored as given, not copied, so later changes by the caller show through this
     * bean.
     */
    private byte[] mDataValue;
    private DataContentBean mDataContentBean;

    /**
     * get data value
     *
     * @return data value
     */
    public byte[] getDataValue() {
        return mDataValue;
    }

    /**
     * get data content
     *
     * @return data content
     */
    public DataContentBean getDataContentBean() {
        return mDataContentBean;
    }

    /**
     * Only reachable through Builder.build(), which always passes this, so the null branch leaves
     * every field null in theory only.
     */
    private DataCacheBean(Builder builder) {
        if (builder == null) {
            return;
        }

        // Fields are copied once here; setting the builder again afterwards does not change an
        // already built bean.
        mDataValue = builder.mDataValue;
        mDataContentBean = builder.mDataContentBean;
    }

    /**
     * Builder
     *
     */
    public static class Builder {
        private byte[] mDataValue;

        private DataContentBean mDataContentBean;

        /**
         * set data value to build DataCacheBean
         *
         * @param dataValue dataValue
         * @return Builder
         */
        public Builder setDataValue(byte[] dataValue) {
            // Not copied; the same array reference ends up in the built bean.
            this.mDataValue = dataValue;
            return this;
        }

        /**
         * set data content bean
         *
         * @param dataContentBean dataContentBean
         * @return Builder
         */
        public Builder setDataContentBean(DataContentBean dataContentBean) {
            this.mDataContentBean = dataContentBean;
            return this;
        }

        /**
         * Builder for DataCacheBean
         *
         * @return DataCacheBean
         */
        public DataCacheBean build() {
            // Each call makes a new bean, so one builder can produce several beans with the same
            // values.
            return new DataCacheBean(this);
        }
    }
}
