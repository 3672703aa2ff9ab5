/*
 * Holds three strings (a creative tag, an up label and a schema) as one immutable record. The
 * record is built through the nested builder and written out as a ContentValues row.
 */
package com.huawei.ppsrecommend.data;

import android.content.ContentValues;

public class TagSimilarityBean {
    private String creativeTag;
    private String upLabel;
    private String schema;

    TagSimilarityBean(String creativeTag, String upLabel, String schema) {
        this.creativeTag = creativeTag;
        this.upLabel = upLabel;
        this.schema = schema;
    }

    public static TagSimilarityBeanBuilder builder() {
        return new TagSimilarityBeanBuilder();
    }

    public String getCreativeTag() {
        return creativeTag;
    }

    public String getSchema() {
        return schema;
    }

    public String getUpLabel() {
        return upLabel;
    }

    /**
     * Creates a new ContentValues on each call, with the columns creativeTag, upLabel and schema.
     * A field never given to the builder is stored as null rather than omitted.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("creativeTag", creativeTag);
        values.put("upLabel", upLabel);
        values.put("schema", schema);
        return values;
    }

    /**
     * The setters may be called in any order, and a repeated call overwrites the earlier value.
     * build may be called more than once, and each call yields a separate bean with the current
     * values.
     */
    public static class TagSimilarityBeanBuilder {
        private String creativeTag;
        private String upLabel;
        private String schema;

        TagSimilarityBeanBuilder() {
        }

        public TagSimilarityBean build() {
            return new TagSimilarityBean(creativeTag, upLabel, schema);
        }

        public TagSimilarityBeanBuilder creativeTag(String creativeTag) {
            this.creativeTag = creativeTag;
            return this;
        }

        public TagSimilarityBeanBuilder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public TagSimilarityBeanBuilder upLabel(String upLabel) {
            this.upLabel = upLabel;
            return this;
        }

        @Override
        public String toString() {
            return "TagSimilarityBean.TagSimilarityBeanBuilder("
                    + "creativeTag=" + this.creativeTag
                    + ", upLabel=" + this.upLabel
                    + ", schema=" + this.schema + ")";
        }
    }
}
