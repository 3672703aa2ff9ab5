/*
 * Stand-in for the awareness data access library (com.huawei.hiai.awareness.dataaccess.message):
 * the message beans that are reported to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Who sends a message, and its name and id.
 */
public class Session {
    private static final AtomicLong NEXT_MESSAGE_ID = new AtomicLong(1);

    private String messageName;
    private long messageId;
    private String deviceModel;
    private String deviceCategory;
    private String deviceName;

    /**
     * A new message id, unique in this process.
     */
    public static long getNextMessageId() {
        return NEXT_MESSAGE_ID.getAndIncrement();
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("messageName", messageName).put("messageId", messageId)
            .put("deviceModel", deviceModel).put("deviceCategory", deviceCategory).put("deviceName", deviceName);
    }
}
