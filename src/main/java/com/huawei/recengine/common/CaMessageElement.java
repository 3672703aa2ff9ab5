/*
 * Carries a message name, a header name and namespace, and a payload string, bound by Gson from
 * JSON keys of the same names, and toMessage turns them into an awareness Message. It builds a
 * Session with device details and one ContentData holding the name and namespace headers plus two
 * payloads. It wraps that ContentData in Content and joins Session and Content in the Message.
 * Setters let callers fill an element without JSON.
 */
package com.huawei.recengine.common;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;

import java.util.Collections;

public class CaMessageElement {
    private static final String TAG = "RecEngineNativeApi";

    @SerializedName("messageName")
    private String messageName;

    @SerializedName("name")
    private String name;

    @SerializedName("namespace")
    private String namespace;

    @SerializedName("payloadExtras")
    private String payloadExtras;

    /**
     * Turn CaMessageElement to Message
     *
     * @return message
     */
    public Message toMessage() {
        Session session = new Session();
        session.setMessageName(messageName);
        // The id comes from Session.getNextMessageId on each call, not from any field of this
        // element.
        session.setMessageId(Session.getNextMessageId());
        session.setDeviceModel(Build.MODEL);
        session.setDeviceCategory("phone");
        // Reads the ro.config.marketing_name system property, using an empty string when it is not
        // set.
        session.setDeviceName(SystemPropertiesEx.get("ro.config.marketing_name", ""));

        ContentData contentData = new ContentData();
        contentData.setHeader("namespace", namespace);
        contentData.setHeader("name", name);
        contentData.setPayload("eventCommonInfo", contentData.getDefaultEventCommonInfo());
        // payloadExtras is stored as-is, as a single string, under the intents payload key.
        contentData.setPayload("intents", payloadExtras);

        Content content = new Content();
        content.setContentVersion("2.1");
        // singletonList yields a fixed one-element list, so the content carries exactly this one
        // ContentData.
        content.setContentDatas(Collections.singletonList(contentData));

        Message message = new Message();
        message.setSession(session);
        message.setContent(content);
        return message;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPayloadExtras() {
        return payloadExtras;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPayloadExtras(String payloadExtras) {
        this.payloadExtras = payloadExtras;
    }
}
