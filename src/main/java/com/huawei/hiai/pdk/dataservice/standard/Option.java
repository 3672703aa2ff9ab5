package com.huawei.hiai.pdk.dataservice.standard;

import com.google.gson.annotations.SerializedName;

/**
 * query/delete options, identified by udid and uid
 */
public class Option {
    @SerializedName("udid")
    private String udid;

    @SerializedName("uid")
    private String uid;

    /**
     * generate from builder
     *
     * @param builder builder
     */
    protected Option(Builder builder) {
        // Builder values are copied once here, so later changes to the builder do not reach this
        // option.
        this.udid = builder.udid;
        this.uid = builder.uid;
    }

    /**
     * get value of udid
     *
     * @return udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * get value of uid
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * option builder
     */
    public abstract static class Builder<T extends Builder> {
        private String uid;
        private String udid;

        protected Builder() {}

        /**
         * build udid
         *
         * @param udid device unique identifier
         * @return builder object
         */
        public T udid(String udid) {
            this.udid = udid;
            return self();
        }

        /**
         * build uid
         *
         * @param uid user unique identifier
         * @return builder object
         */
        public T uid(String uid) {
            this.uid = uid;
            return self();
        }

        /**
         * self() is introduced to get subclass object
         *
         * @return subclass builder object
         */
        protected abstract T self();
    }
}
