/*
 * Option carrying the filter values for FileInfo requests: relatedText, relatedMode, path and
 * pathKeyPrefix, each written under its SerializedName key. Every field is an optional string that
 * stays null unless set, and the class performs no validation. Instances are immutable after
 * build() and come only from Builder, which passes itself to Option so its base fields are filled
 * too.
 */
package com.huawei.hiai.pdk.dataservice.standard.fileinfo.option;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Option;

/**
 * FileInfo类型实体使用的Option，支持根据路径查询，根据路径模糊查询，以及根据关键字模糊查询
 *
 */
public class FileInfoOption extends Option {
    @SerializedName("relatedText")
    private String relatedText;

    @SerializedName("relatedMode")
    private String relatedMode;

    @SerializedName("path")
    private String path;

    @SerializedName("pathKeyPrefix")
    private String pathKeyPrefix;

    /**
     * super(builder) hands the same builder to Option so it can copy its own fields first.
     */
    private FileInfoOption(Builder builder) {
        super(builder);
        this.relatedText = builder.relatedText;
        this.relatedMode = builder.relatedMode;
        this.path = builder.path;
        this.pathKeyPrefix = builder.pathKeyPrefix;
    }

    public String getPath() {
        return this.path;
    }

    public String getPathKeyPrefix() {
        return this.pathKeyPrefix;
    }

    public String getRelatedMode() {
        return this.relatedMode;
    }

    public String getRelatedText() {
        return this.relatedText;
    }

    /**
     * Extends Option.Builder with itself as the type argument, so inherited setters return
     * FileInfoOption.Builder through self().
     */
    public static class Builder extends Option.Builder<FileInfoOption.Builder> {
        private String relatedText;

        private String path;

        private String relatedMode;

        private String pathKeyPrefix;

        /**
         * No combination of fields is required; any subset, including none, builds successfully.
         */
        public FileInfoOption build() {
            return new FileInfoOption(this);
        }

        public FileInfoOption.Builder path(String path) {
            this.path = path;
            return this;
        }

        public FileInfoOption.Builder pathKeyPrefix(String pathKeyPrefix) {
            this.pathKeyPrefix = pathKeyPrefix;
            return this;
        }

        public FileInfoOption.Builder relatedMode(String relatedMode) {
            this.relatedMode = relatedMode;
            return this;
        }

        public FileInfoOption.Builder relatedText(String relatedText) {
            this.relatedText = relatedText;
            return this;
        }

        /**
         * Must return this for the inherited fluent setters to keep chaining on this builder.
         */
        @Override
        protected FileInfoOption.Builder self() {
            return this;
        }
    }
}
