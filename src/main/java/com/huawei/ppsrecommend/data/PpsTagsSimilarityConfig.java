/*
 * Holds a similarity configuration that Gson reads from JSON: two maps, under the keys
 * creativeLabels and creativeCategories, each from a string key to a list of UpLabelConfig
 * entries. The object can also be assembled in code through the nested builder, which passes both
 * maps to the package-private constructor on build. Getters and setters expose the maps directly,
 * so callers share the same map instances rather than copies.
 */
package com.huawei.ppsrecommend.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Map;

@DecisionflowImportable
public class PpsTagsSimilarityConfig {
    // json key
    @SerializedName("creativeLabels")
    private Map<String, List<UpLabelConfig>> creativeLabels;
    // json key
    @SerializedName("creativeCategories")
    private Map<String, List<UpLabelConfig>> creativeCategories;

     /**
      * Stores both maps as given. A null map stays null, and nothing here checks the lists inside
      * them.
      */
     PpsTagsSimilarityConfig(Map<String, List<UpLabelConfig>> creativeLabels,
             Map<String, List<UpLabelConfig>> creativeCategories) {
        this.creativeLabels = creativeLabels;
        this.creativeCategories = creativeCategories;
    }

    public static PpsTagsSimilarityConfigBuilder builder() {
         return new PpsTagsSimilarityConfigBuilder();
     }

    public Map<String, List<UpLabelConfig>> getCreativeCategories() {
        return this.creativeCategories;
    }

    public Map<String, List<UpLabelConfig>> getCreativeLabels() {
        return this.creativeLabels;
    }

    public void setCreativeCategories(
            Map<String, List<UpLabelConfig>> creativeCategories) {
        this.creativeCategories = creativeCategories;
    }

    public void setCreativeLabels(Map<String, List<UpLabelConfig>> creativeLabels) {
        this.creativeLabels = creativeLabels;
    }

    /**
     * UpLabelConfig defines no toString, so with standard maps and lists each entry prints in the
     * default Object form (class name and hash), not its field values.
     */
    @Override
    public String toString() {
        return "PpsTagsSimilarityConfig("
                + "creativeLabels=" + getCreativeLabels()
                + ", creativeCategories=" + getCreativeCategories() + ")";
    }

    public static class PpsTagsSimilarityConfigBuilder {
        private Map<String, List<UpLabelConfig>> creativeLabels;
        private Map<String, List<UpLabelConfig>> creativeCategories;

        PpsTagsSimilarityConfigBuilder() {
        }

        public PpsTagsSimilarityConfig build() {
            return new PpsTagsSimilarityConfig(creativeLabels, creativeCategories);
        }

        public PpsTagsSimilarityConfigBuilder creativeCategories(
                Map<String, List<UpLabelConfig>> creativeCategories) {
            this.creativeCategories = creativeCategories;
            return this;
        }

        public PpsTagsSimilarityConfigBuilder creativeLabels(
                Map<String, List<UpLabelConfig>> creativeLabels) {
            this.creativeLabels = creativeLabels;
            return this;
        }

        @Override
        public String toString() {
            return "PpsTagsSimilarityConfig.PpsTagsSimilarityConfigBuilder(creativeLabels="
                    + this.creativeLabels
                    + ", creativeCategories=" + this.creativeCategories + ")";
        }
    }
}
