/*
 * Holds one online-request event record whose JSON keys are fixed by @SerializedName. Instances
 * come from the nested builder or from fromRequestEvent, which fills the request identity. Setters
 * and fillTraceId complete the rest afterwards. The bean is plain mutable state with no
 * validation, so null strings and any numeric values are kept as given.
 */
package com.huawei.recengine.hareport;

import com.google.gson.annotations.SerializedName;
import com.huawei.bean.FusedMessage;
import com.huawei.bean.FusedSession;
import com.huawei.schedule.data.RequestEvent;

import java.util.Optional;

/**
 * Request online event info.
 */
public class RequestOnlineBean {
    /**
     * event info of timestamp.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * event info of sender name.
     */
    @SerializedName("senderName")
    private String senderName;

    /**
     * event info of message name.
     */
    @SerializedName("messageName")
    private String messageName;

    /**
     * event info of trace id.
     */
    @SerializedName("traceId")
    private String traceId;

    /**
     * event info of status code.
     */
    @SerializedName("resultCode")
    private int resultCode;

    /**
     * event info of durTime.
     */
    @SerializedName("durTime")
    private long durTime;

    /**
     * event info of Intents Size.
     */
    @SerializedName("intentsSize")
    private int intentsSize;

    /**
     * Package-private, so outside the package instances come only through the builder. Arguments
     * are stored as given, with no null or range checks.
     */
    RequestOnlineBean(long timestamp, String senderName, String messageName,
            String traceId, int resultCode, long durTime, int intentsSize) {
        this.timestamp = timestamp;
        this.senderName = senderName;
        this.messageName = messageName;
        this.traceId = traceId;
        this.resultCode = resultCode;
        this.durTime = durTime;
        this.intentsSize = intentsSize;
    }

    public static RequestOnlineBeanBuilder builder() {
        return new RequestOnlineBeanBuilder();
    }

    /**
     * Fills only timestamp, senderName (from the event id), messageName (from the category) and
     * intentsSize 0. traceId stays null, and resultCode and durTime stay 0 until set later.
     * requestEvent must not be null, because it is dereferenced directly.
     */
    public static RequestOnlineBean fromRequestEvent(long timestamp, RequestEvent requestEvent) {
        return RequestOnlineBean.builder()
                .timestamp(timestamp)
                .senderName(requestEvent.getId())
                .messageName(requestEvent.getCategory())
                .intentsSize(0)
                .build();
    }

    public long getDurTime() {
        return durTime;
    }

    public int getIntentsSize() {
        return intentsSize;
    }

    public String getMessageName() {
        return messageName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setDurTime(long durTime) {
        this.durTime = durTime;
    }

    public void setIntentsSize(int intentsSize) {
        this.intentsSize = intentsSize;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Fill trace id.
     *
     * @param fusedMessage {@link FusedMessage}
     */
    public void fillTraceId(FusedMessage fusedMessage) {
        // A null message, a null session or a null trace id each end the chain as an empty
        // Optional, which yields "". So after this call traceId is never null. For example, a
        // message whose session is null gives traceId "".
        setTraceId(Optional.ofNullable(fusedMessage)
                .map(FusedMessage::getSession)
                .map(FusedSession::getTraceId)
                .orElse(""));
    }

    /**
     * Fields that are never set keep Java defaults: 0 for the numbers and null for the strings.
     * The builder can be reused, and each build copies its current values into a new bean.
     */
    public static class RequestOnlineBeanBuilder {
        private long timestamp;
        private String senderName;
        private String messageName;
        private String traceId;
        private int resultCode;
        private long durTime;
        private int intentsSize;

        RequestOnlineBeanBuilder() {
        }

        public RequestOnlineBean build() {
            return new RequestOnlineBean(this.timestamp, this.senderName, this.messageName,
                    this.traceId, this.resultCode, this.durTime, this.intentsSize);
        }

        public RequestOnlineBeanBuilder durTime(long durTime) {
            this.durTime = durTime;
            return this;
        }

        public RequestOnlineBeanBuilder intentsSize(int intentsSize) {
            this.intentsSize = intentsSize;
            return this;
        }

        public RequestOnlineBeanBuilder messageName(String messageName) {
            this.messageName = messageName;
            return this;
        }

        public RequestOnlineBeanBuilder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public RequestOnlineBeanBuilder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public RequestOnlineBeanBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public RequestOnlineBeanBuilder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        @Override
        public String toString() {
            // Describes the builder's pending values, not a built bean. Null strings appear as
            // "null".
            return "RequestOnlineBean.RequestOnlineBeanBuilder(timestamp=" + this.timestamp
                    + ", senderName=" + this.senderName + ", messageName=" + this.messageName
                    + ", traceId=" + this.traceId + ", resultCode=" + this.resultCode
                    + ", durTime=" + this.durTime + ", intentsSize=" + this.intentsSize + ")";
        }
    }
}
