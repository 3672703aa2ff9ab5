package com.huawei.hiai.pdk.dataservice.standard;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Operation data entity, which contains identification information
 */
public class Entity {
    @SerializedName("udid")
    private String udid;

    @SerializedName("uid")
    private String uid;

    /**
     * generate from builder
     *
     * @param builder builder object
     */
    protected Entity(Builder builder) {
        // Builder fields are copied once here, so later changes to the builder do not reach an
        // already built entity.
        this.udid = builder.udid;
        this.uid = builder.uid;
    }

    /**
     * get udid
     *
     * @return udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * get uid
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * whether udid and uid is valid
     *
     * @return true if both udid and uid are not empty
     */
    protected boolean isValid() {
        // UpdateRequest.checkParams rejects the whole update list if any one entity fails this
        // check, so both ids must be set on every entity.
        return !TextUtils.isEmpty(udid) && !TextUtils.isEmpty(uid);
    }

    /**
     * builder of entity
     */
    public abstract static class Builder<T extends Builder> {
        private String udid;
        private String uid;

        protected Builder() {
        }

        /**
         * build udid
         *
         * @param udid device unique identifier
         * @return builder object
         */
        public T udid(String udid) {
            this.udid = udid;
            // Returning self() instead of this is what keeps the subclass type through the chain;
            // subclasses must return their own instance.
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
