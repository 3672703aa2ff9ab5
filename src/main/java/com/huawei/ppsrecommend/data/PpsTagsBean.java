/*
 * Models the tags of a creative as two lists, one of labels and one of categories, with each
 * element wrapped in its own one-string class. Every class here is created through a nested
 * builder whose setters return the builder for chaining; build passes the collected values to a
 * package-private constructor. Unlike the builders' products in the other beans, the built objects
 * here also have setters, so they stay mutable afterwards. The lists are stored by reference, so
 * changes the caller makes to a passed list show through the getters.
 */
package com.huawei.ppsrecommend.data;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

@DecisionflowImportable
public class PpsTagsBean {
    private List<TagLabel> creativeLabels;
    private List<TagCategory> creativeCategory;

    /**
     * Either argument may be null and nothing here checks or replaces it, so a getter returns null
     * when the builder never received that list.
     */
    PpsTagsBean(List<TagLabel> creativeLabels, List<TagCategory> creativeCategory) {
        this.creativeLabels = creativeLabels;
        this.creativeCategory = creativeCategory;
    }

    public static PpsTagsBeanBuilder builder() {
        return new PpsTagsBeanBuilder();
    }

    public List<TagCategory> getCreativeCategory() {
        return this.creativeCategory;
    }

    public List<TagLabel> getCreativeLabels() {
        return this.creativeLabels;
    }

    public void setCreativeCategory(List<TagCategory> creativeCategory) {
        this.creativeCategory = creativeCategory;
    }

    public void setCreativeLabels(List<TagLabel> creativeLabels) {
        this.creativeLabels = creativeLabels;
    }

    /**
     * Delegates to each list's toString, which calls each element's toString. With a standard
     * list, one label and no categories print as
     * PpsTagsBean(creativeLabels=[PpsTagsBean.TagLabel(label=sports)], creativeCategory=null).
     */
    @Override
    public String toString() {
        return "PpsTagsBean("
                + "creativeLabels=" + getCreativeLabels()
                + ", creativeCategory=" + getCreativeCategory() + ")";
    }

    /**
     * Wraps a single string so that each label is its own object in the list; the field carries
     * the same annotation as the class.
     */
    @DecisionflowImportable
    public static class TagLabel {
        @DecisionflowImportable
        private String label;

        TagLabel(String label) {
            this.label = label;
        }

        public static TagLabelBuilder builder() {
            return new TagLabelBuilder();
        }

        public String getLabel() {
            return this.label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "PpsTagsBean.TagLabel("
                    + "label=" + getLabel() + ")";
        }

        /**
         * Like the outer builder, this one passes an unset label to the constructor as null.
         */
        public static class TagLabelBuilder {
            private String label;

            TagLabelBuilder() {
            }

            public TagLabel build() {
                return new TagLabel(label);
            }

            public TagLabelBuilder label(String label) {
                this.label = label;
                return this;
            }

            @Override
            public String toString() {
                return "PpsTagsBean.TagLabel.TagLabelBuilder("
                        + "label=" + this.label + ")";
            }
        }
    }

    /**
     * Calling build twice gives two beans that share the same list instances, because the builder
     * hands over its references unchanged.
     */
    public static class PpsTagsBeanBuilder {
        private List<TagLabel> creativeLabels;
        private List<TagCategory> creativeCategory;

        PpsTagsBeanBuilder() {
        }

        public PpsTagsBean build() {
            return new PpsTagsBean(creativeLabels, creativeCategory);
        }

        public PpsTagsBeanBuilder creativeCategory(List<TagCategory> creativeCategory) {
            this.creativeCategory = creativeCategory;
            return this;
        }

        public PpsTagsBeanBuilder creativeLabels(List<TagLabel> creativeLabels) {
            this.creativeLabels = creativeLabels;
            return this;
        }

        @Override
        public String toString() {
            return "PpsTagsBean.PpsTagsBeanBuilder(creativeLabels="
                    + this.creativeLabels + ", creativeCategory=" + this.creativeCategory + ")";
        }
    }

    /**
     * Has the same shape as TagLabel, holding one category string instead of a label.
     */
    @DecisionflowImportable
    public static class TagCategory {
        @DecisionflowImportable
        private String category;

        TagCategory(String category) {
            this.category = category;
        }

        public static TagCategoryBuilder builder() {
            return new TagCategoryBuilder();
        }

        public String getCategory() {
            return this.category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        @Override
        public String toString() {
            return "PpsTagsBean.TagCategory("
                    + "category=" + getCategory() + ")";
        }

        public static class TagCategoryBuilder {
            private String category;

            TagCategoryBuilder() {
            }

            public TagCategory build() {
                return new TagCategory(category);
            }

            public TagCategoryBuilder category(String category) {
                this.category = category;
                return this;
            }

            @Override
            public String toString() {
                return "PpsTagsBean.TagCategory.TagCategoryBuilder("
                        + "category=" + this.category + ")";
            }
        }
    }
}
