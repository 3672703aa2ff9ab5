/*
 * Request body that callIds serializes to JSON and sends to the provider. The SerializedName
 * values are the JSON keys, so renaming a Java field leaves the wire format unchanged, while
 * changing an annotation changes it. Instances come only from Builder because the constructor is
 * private, and no field is checked, so any of them may be null. The method field is also read by
 * callIds as the provider call method name.
 */
package com.huawei.hiai.pdk.dataservice.standard.call;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Entity;
import com.huawei.hiai.pdk.dataservice.standard.Option;

import java.util.List;

/**
 * ids call接口请求体定义
 *
 */
public class StandardData<T extends Entity, R extends Option> {
    @SerializedName("requestId")
    private String requestId;

    @SerializedName("caller")
    private String caller;

    /**
     * Sent both inside the JSON body and as the method argument of ContentProviderClient.call.
     */
    @SerializedName("method")
    private String method;

    /**
     * One request can carry several entities and several options; both lists are serialized in
     * order.
     */
    @SerializedName("dataEntity")
    private List<T> dataEntity;

    @SerializedName("options")
    private List<R> options;

    /**
     * Copies references, not contents, so the lists stay shared with the builder and with any list
     * the caller still holds.
     */
    private StandardData(Builder builder) {
        this.requestId = builder.requestId;
        this.caller = builder.caller;
        this.method = builder.method;
        this.dataEntity = builder.dataEntity;
        this.options = builder.options;
    }

    public String getCaller() {
        return this.caller;
    }

    public List<T> getDataEntity() {
        return this.dataEntity;
    }

    public String getMethod() {
        return this.method;
    }

    public List<R> getOptions() {
        return this.options;
    }

    public String getRequestId() {
        return this.requestId;
    }

    /**
     * Fields stay null until set, and build() may be called repeatedly, each call giving a new
     * StandardData that shares the same list objects.
     */
    public static class Builder<T extends Entity, R extends Option> {
        private String requestId;

        private String caller;

        private String method;

        private List<T> dataEntity;

        private List<R> options;

        public StandardData<T, R> build() {
            return new StandardData<>(this);
        }

        public Builder caller(String caller) {
            this.caller = caller;
            return this;
        }

        public Builder dataEntity(List<T> entity) {
            this.dataEntity = entity;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder options(List<R> options) {
            this.options = options;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }
    }
}
