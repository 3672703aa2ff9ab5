/*
 * A namespace/name pair read and written by Gson under the same JSON keys. It can be built field
 * by field through its builder and turned into the common Header type with toHeader.
 */
package com.huawei.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.data.Header;

/**
 * ContentData 中的 Header，包含 Payload 的结构信息。
 *
 */
public class FusedHeader {
    @SerializedName(value = "namespace")
    private String namespace;
    @SerializedName(value = "name")
    private String name;

    public FusedHeader(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * A fresh builder starts with both fields null, and build passes any field never set on to the
     * constructor as null.
     */
    public static FusedHeaderBuilder builder() {
        return new FusedHeaderBuilder();
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * 将 FusedHeader 类转换成 Header 类
     *
     * @return 当前 Header 结构
     */
    public Header toHeader() {
        // Makes a new Header carrying the same two values; FusedContentData.toDsContext calls this
        // when converting a reply.
        return Header.builder()
            .namespace(namespace)
            .name(name)
            .build();
    }

    /**
     * FusedHeader的builder。
     *
     */
    public static class FusedHeaderBuilder {
        private String namespace;
        private String name;

        /**
         * Package-private, so code outside this package gets a builder only through
         * FusedHeader.builder().
         */
        FusedHeaderBuilder() {
        }

        public FusedHeader build() {
            return new FusedHeader(this.namespace, this.name);
        }

        public FusedHeaderBuilder name(String name) {
            this.name = name;
            return this;
        }

        public FusedHeaderBuilder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        @Override
        public String toString() {
            // Shows the builder's current values, printing null for fields not yet set.
            return "FusedHeader.FusedHeaderBuilder(namespace=" + this.namespace + ", name=" + this.name + ")";
        }
    }
}
