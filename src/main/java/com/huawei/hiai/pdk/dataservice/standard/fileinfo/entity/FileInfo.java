/*
 * Describes one file record sent as an entity in provider requests. Gson writes each field under
 * its SerializedName key, and Entity's own fields are filled through super(builder). Instances are
 * built only through Builder, whose self() lets setters inherited from Entity.Builder keep
 * returning FileInfo.Builder for chaining. build() checks nothing; isValid is the check, and it
 * may also shorten prefixName in place.
 */
package com.huawei.hiai.pdk.dataservice.standard.fileinfo.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Entity;

/**
 * 注册文件摘要信息接口中保存的文件摘要实体
 *
 */
public class FileInfo extends Entity {
    /**
     * Upper bound on prefixName, counted in Java chars by String.length().
     */
    private static final int PREFIX_NAME_MAX_LENGTH = 300;

    @SerializedName("path")
    private String path;

    @SerializedName("fullName")
    private String fullName;

    @SerializedName("prefixName")
    private String prefixName;

    @SerializedName("type")
    private String type;

    @SerializedName("source")
    private String source;

    /**
     * A primitive, so it is 0 when the builder never sets it and is never null in the JSON.
     */
    @SerializedName("size")
    private long size;

    @SerializedName("nameKey")
    private String nameKey;

    @SerializedName("contentKey")
    private String contentKey;

    @SerializedName("summary")
    private String summary;

    @SerializedName("embedding")
    private String embedding;

    @SerializedName("lastUpdateTime")
    private String lastUpdateTime;

    /**
     * super(builder) lets Entity copy whatever base fields the shared builder holds before the
     * FileInfo fields are copied.
     */
    private FileInfo(FileInfo.Builder builder) {
        super(builder);
        this.path = builder.path;
        this.fullName = builder.fullName;
        this.prefixName = builder.prefixName;
        this.type = builder.type;
        this.source = builder.source;
        this.size = builder.size;
        this.nameKey = builder.nameKey;
        this.contentKey = builder.contentKey;
        this.summary = builder.summary;
        this.embedding = builder.embedding;
        this.lastUpdateTime = builder.lastUpdateTime;
    }

    public String getContentKey() {
        return this.contentKey;
    }

    public String getEmbedding() {
        return this.embedding;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getNameKey() {
        return this.nameKey;
    }

    public String getPath() {
        return this.path;
    }

    public String getPrefixName() {
        return this.prefixName;
    }

    public long getSize() {
        return this.size;
    }

    public String getSource() {
        return this.source;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Requires non-empty path, fullName, prefixName, type and lastUpdateTime, where null and ""
     * both count as empty; source, size, nameKey, contentKey, summary and embedding are not
     * checked. The checks run in order and stop at the first failure, so truncation happens only
     * when path, fullName and prefixName have passed. It then stays applied even if type or
     * lastUpdateTime makes the result false.
     */
    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(getPath())) {
            return false;
        }
        if (TextUtils.isEmpty(getFullName())) {
            return false;
        }
        if (TextUtils.isEmpty(getPrefixName())) {
            return false;
        }
        // Shortens rather than rejects: a 350-char prefixName becomes its first 300 chars and
        // validation continues, while a 300-char one is left unchanged.
        if (getPrefixName().length() > PREFIX_NAME_MAX_LENGTH) {
            setPrefixName(getPrefixName().substring(0, PREFIX_NAME_MAX_LENGTH));
        }
        if (TextUtils.isEmpty(getType())) {
            return false;
        }
        return !TextUtils.isEmpty(getLastUpdateTime());
    }

    /**
     * The only setter on the built object, and the one isValid uses to apply the truncation.
     */
    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    public static class Builder extends Entity.Builder<FileInfo.Builder> {
        private String path;

        private String fullName;

        private String prefixName;

        private String type;

        private String source;

        private long size;

        private String nameKey;

        private String contentKey;

        private String summary;

        private String embedding;

        private String lastUpdateTime;

        /**
         * Builds without any checks; the caller runs isValid afterwards.
         */
        public FileInfo build() {
            return new FileInfo(this);
        }

        public FileInfo.Builder contentKey(String contentKey) {
            this.contentKey = contentKey;
            return this;
        }

        public FileInfo.Builder embedding(String embedding) {
            this.embedding = embedding;
            return this;
        }

        public FileInfo.Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        public FileInfo.Builder lastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public FileInfo.Builder nameKey(String nameKey) {
            this.nameKey = nameKey;
            return this;
        }

        public FileInfo.Builder path(String path) {
            this.path = path;
            return this;
        }

        public FileInfo.Builder prefixName(String prefixName) {
            this.prefixName = prefixName;
            return this;
        }

        /**
         * Returning this is what lets Entity.Builder's generic setters return FileInfo.Builder so
         * chaining continues.
         */
        @Override
        protected FileInfo.Builder self() {
            return this;
        }

        public FileInfo.Builder size(long size) {
            this.size = size;
            return this;
        }

        public FileInfo.Builder source(String source) {
            this.source = source;
            return this;
        }

        public FileInfo.Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public FileInfo.Builder type(String type) {
            this.type = type;
            return this;
        }
    }
}
