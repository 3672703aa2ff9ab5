/*
 * Five string fields of the session block in a multi-agent message, each serialized by Gson under
 * a key of the same name. The constructor is package-private, so code elsewhere builds instances
 * through FusedSessionBuilder or gets them by deserialization. FusedMessage reads messageName and
 * senderName from it through Optional-returning getters.
 */
package com.huawei.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 扩展的协议字段，处于message字段内，用于在多agent协同时进行扩展。
 *
 */
public class FusedSession {
    @SerializedName(value = "serviceName")
    private String serviceName;
    /**
     * Read by FusedMessage.getMessageName, which wraps a null value as an empty Optional.
     */
    @SerializedName(value = "messageName")
    private String messageName;
    /**
     * Read by FusedMessage.getSenderName with the same null handling.
     */
    @SerializedName(value = "senderName")
    private String senderName;
    @SerializedName(value = "traceId")
    private String traceId;
    @SerializedName(value = "messageVersion")
    private String messageVersion;

    /**
     * Only this package and the nested builder can call this directly. All five parameters are
     * Strings, so callers must keep this exact order.
     */
    FusedSession(String serviceName, String messageName, String senderName, String traceId, String messageVersion) {
        this.serviceName = serviceName;
        this.messageName = messageName;
        this.senderName = senderName;
        this.traceId = traceId;
        this.messageVersion = messageVersion;
    }

    /**
     * Each call returns an independent builder whose fields all start null.
     */
    public static FusedSessionBuilder builder() {
        return new FusedSessionBuilder();
    }

    public String getMessageName() {
        return messageName;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * FusedSession的builder。
     *
     */
    public static class FusedSessionBuilder {
        private String serviceName;
        private String messageName;
        private String senderName;
        private String traceId;
        private String messageVersion;

        FusedSessionBuilder() {
        }

        public FusedSession build() {
            // The arguments follow the constructor's parameter order. Since all five are Strings,
            // swapping two would still compile and would silently store values under the wrong
            // JSON keys.
            return new FusedSession(this.serviceName, this.messageName, this.senderName, this.traceId,
                this.messageVersion);
        }

        /**
         * Setters return the builder itself, so they can be chained in any order; a field set
         * twice keeps the last value.
         */
        public FusedSessionBuilder messageName(String messageName) {
            this.messageName = messageName;
            return this;
        }

        public FusedSessionBuilder messageVersion(String messageVersion) {
            this.messageVersion = messageVersion;
            return this;
        }

        public FusedSessionBuilder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public FusedSessionBuilder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public FusedSessionBuilder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        @Override
        public String toString() {
            // Prints all five current builder values, with null for any field not set.
            return "FusedSession.FusedSessionBuilder(serviceName=" + this.serviceName + ", messageName="
                + this.messageName + ", senderName=" + this.senderName + ", traceId=" + this.traceId
                + ", messageVersion=" + this.messageVersion + ")";
        }
    }
}
