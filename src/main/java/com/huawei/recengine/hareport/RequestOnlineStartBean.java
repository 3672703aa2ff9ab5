package com.huawei.recengine.hareport;

import com.google.gson.annotations.SerializedName;

/**
 * Request online start event info.
 */
public class RequestOnlineStartBean {
    /**
     * event info of time stamp.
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
     * Only these three fields are serialized through their SerializedName keys; there are no
     * getters or setters, so values are fixed after construction.
     */
    public RequestOnlineStartBean(long timestamp, String senderName, String messageName) {
        this.timestamp = timestamp;
        this.senderName = senderName;
        this.messageName = messageName;
    }
}
