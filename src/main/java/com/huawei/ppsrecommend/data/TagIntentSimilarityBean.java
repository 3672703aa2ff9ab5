/*
 * Pairs one creative category with a list of intent strings and converts the pair to ContentValues
 * for storage. Values come in through the nested builder, whose build passes them to the
 * package-private constructor. The bean has no setters, but the list it holds is the caller's own
 * instance.
 */
package com.huawei.ppsrecommend.data;

import android.content.ContentValues;

import java.util.List;

public class TagIntentSimilarityBean {
    private String creativeCategory;
    private List<String> intents;

    TagIntentSimilarityBean(String creativeCategory, List<String> intents) {
        this.creativeCategory = creativeCategory;
        this.intents = intents;
    }

    public static TagIntentSimilarityBeanBuilder builder() {
        return new TagIntentSimilarityBeanBuilder();
    }

    public String getCreativeCategory() {
        return this.creativeCategory;
    }

    public List<String> getIntents() {
        return this.intents;
    }

    /**
     * Stores the list as its toString text in a single column, so intents must be set before this
     * call. For a standard list the stored text looks like [open, play].
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("creativeCategory", creativeCategory);
        values.put("intents", intents.toString());
        return values;
    }

    public static class TagIntentSimilarityBeanBuilder {
        private String creativeCategory;
        private List<String> intents;

        TagIntentSimilarityBeanBuilder() {
        }

        public TagIntentSimilarityBean build() {
            return new TagIntentSimilarityBean(creativeCategory, intents);
        }

        public TagIntentSimilarityBeanBuilder creativeCategory(String creativeCategory) {
            this.creativeCategory = creativeCategory;
            return this;
        }

        public TagIntentSimilarityBeanBuilder intents(List<String> intents) {
            this.intents = intents;
            return this;
        }

        @Override
        public String toString() {
            return "TagIntentSimilarityBean.TagIntentSimilarityBeanBuilder("
                    + "creativeCategory=" + this.creativeCategory
                    + ", intents=" + this.intents + ")";
        }
    }
}
