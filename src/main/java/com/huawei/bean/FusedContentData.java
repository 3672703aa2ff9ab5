/*
 * One agent's reply: a FusedHeader plus a raw JSON payload. It judges success from the payload's
 * resultCode and converts itself into a DsContext built from copies.
 */
package com.huawei.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;

import java.util.Objects;
import java.util.Optional;

/**
 * 单个agent回复的数据结构。
 *
 */
public class FusedContentData {
    @SerializedName(value = "header")
    private FusedHeader header;
    @SerializedName(value = "payload")
    private JsonObject payload;

    public FusedContentData(FusedHeader header, JsonObject payload) {
        this.header = header;
        this.payload = payload;
    }

    public FusedHeader getHeader() {
        return header;
    }

    public JsonObject getPayload() {
        return payload;
    }

    /**
     * 判断一个agent的结果是否成功。
     *
     * @return true表示成功，false表示失败
     */
    boolean isResultSuccess() {
        // A reply without a payload, or without a resultCode in it, is a failure.
        if (payload == null) {
            return false;
        }
        JsonElement resultCode = payload.get("resultCode");
        // Success needs resultCode to read as the integer 0: {"resultCode":0} gives true,
        // {"resultCode":1} gives false.
        return resultCode != null && resultCode.getAsInt() == 0;
    }

    /**
     * 判断单个agent的header与payload是否完整。
     *
     * @return true表示含有，false表示不含有
     */
    boolean hasHeaderAndPayload() {
        return Objects.nonNull(header) && Objects.nonNull(payload);
    }

    public void setHeader(FusedHeader header) {
        this.header = header;
    }

    public void setPayload(JsonObject payload) {
        this.payload = payload;
    }

    /**
     * 将 FusedContentData 类的内容转换为 DsContext 类的内容
     *
     * @return DsContext 对象
     */
    public DsContext toDsContext() {
        // The header is rebuilt as a new common Header via toHeader; a null header stays null.
        Header headerCopy = Optional.ofNullable(header)
            .map(FusedHeader::toHeader)
            .orElse(null);
        // The payload is deep-copied so later edits to the DsContext payload do not reach this
        // object, and a null payload becomes an empty object.
        JsonObject payloadCopy = Optional.ofNullable(payload)
            .map(JsonObject::deepCopy)
            .orElse(new JsonObject());

        return DsContext.builder()
            .header(headerCopy)
            .payload(payloadCopy)
            .build();
    }
}
