/*
 * Models a creative label together with its list of up-label entries, and serialises the pair to
 * an org.json object. Each UpLabelInfo carries a name, a learning key, a float similarity and a
 * value, and writes its own JSON object; PpsSubcategory.toJsonObject collects those objects into
 * the upLabelInfo array. Both classes have package-private constructors and are built through
 * nested builders. Their Gson names match the keys written to JSON.
 */
package com.huawei.ppsrecommend.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PpsSubcategory {
    /**
     * Stored by reference as given. It may be null, in which case it serialises as an empty array.
     */
    @SerializedName("upLabelInfo")
    private List<UpLabelInfo> upLabelInfo;
    @SerializedName("creativeLabel")
    private String creativeLabel;

    PpsSubcategory(String creativeLabel, List<UpLabelInfo> upLabelInfo) {
        this.creativeLabel = creativeLabel;
        this.upLabelInfo = upLabelInfo;
    }

    public static PpsSubcategory.PpsSubcategoryBuilder builder() {
        return new PpsSubcategory.PpsSubcategoryBuilder();
    }

    /**
     * A null element in upLabelInfo throws a NullPointerException here. toJsonObject does not
     * catch it, so it propagates; inside AdsReportInfo.toJsonObject it empties the whole report.
     */
    private static void addUpLabelInfo(JSONArray jsonArray, UpLabelInfo upLabelInfo) {
        jsonArray.put(upLabelInfo.toJsonObject());
    }

    public String getCreativeLabel() {
        return this.creativeLabel;
    }

    public List<UpLabelInfo> getUpLabelInfo() {
        return this.upLabelInfo;
    }

    public void setCreativeLabel(String creativeLabel) {
        this.creativeLabel = creativeLabel;
    }

    public void setUpLabelInfo(List<UpLabelInfo> upLabelInfo) {
        this.upLabelInfo = upLabelInfo;
    }

    /**
     * Writes creativeLabel, which is dropped when null, and always writes an upLabelInfo array.
     * For example, a label with two infos gives {creativeLabel, upLabelInfo:[{...},{...}]}, while
     * a null list gives upLabelInfo:[]. A JSONException yields an empty object without logging,
     * unlike PpsCategory.
     */
    public JSONObject toJsonObject() {
        JSONObject subcategoryJsonObject = new JSONObject();
        try {
            subcategoryJsonObject.put("creativeLabel", this.creativeLabel);

            JSONArray jsonArray = new JSONArray();
            if (CollectionUtils.isNotEmpty(this.upLabelInfo)) {
                this.upLabelInfo.forEach(info -> addUpLabelInfo(jsonArray, info));
            }
            subcategoryJsonObject.put("upLabelInfo", jsonArray);
            return subcategoryJsonObject;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "PpsSubcategory(creativeLabel=" + this.getCreativeLabel() + ", upLabelInfo=" + this.getUpLabelInfo()
                + ")";
    }

    public static class UpLabelInfo {
        /**
         * A primitive float, so it is 0 when never set through the builder and can never be null.
         */
        @SerializedName("similarity")
        private float similarity;

        @SerializedName("upLabelName")
        private String upLabelName;
        @SerializedName("learningKey")
        private String learningKey;
        @SerializedName("value")
        private String value;

        UpLabelInfo(String upLabelName, String learningKey, float similarity, String value) {
            this.upLabelName = upLabelName;
            this.learningKey = learningKey;
            this.similarity = similarity;
            this.value = value;
        }

        public static UpLabelInfo.UpLabelInfoBuilder builder() {
            return new UpLabelInfo.UpLabelInfoBuilder();
        }

        public String getLearningKey() {
            return this.learningKey;
        }

        public float getSimilarity() {
            return this.similarity;
        }

        public String getUpLabelName() {
            return this.upLabelName;
        }

        public String getValue() {
            return this.value;
        }

        public void setLearningKey(String learningKey) {
            this.learningKey = learningKey;
        }

        public void setSimilarity(float similarity) {
            this.similarity = similarity;
        }

        public void setUpLabelName(String upLabelName) {
            this.upLabelName = upLabelName;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Rebuilt on every call. A NaN or infinite similarity makes org.json throw a
         * JSONException, and the method then returns an empty object, losing the name, key and
         * value as well.
         */
        public JSONObject toJsonObject() {
            JSONObject infoJsonObject = new JSONObject();
            try {
                infoJsonObject.put("upLabelName", this.upLabelName);
                infoJsonObject.put("learningKey", this.learningKey);
                infoJsonObject.put("similarity", this.similarity);
                infoJsonObject.put("value", this.value);
            } catch (JSONException e) {
                return new JSONObject();
            }
            return infoJsonObject;
        }

        @Override
        public String toString() {
            return "PpsSubcategory.UpLabelInfo(upLabelName=" + this.getUpLabelName() + ", learningKey=" + this
                    .getLearningKey() + ", similarity=" + this.getSimilarity() + ", value=" + this
                    .getValue() + ")";
        }

        /**
         * Chained setters that return this. Unset strings stay null and similarity stays 0.0f, so
         * build() always succeeds.
         */
        public static class UpLabelInfoBuilder {
            private String upLabelName;
            private String learningKey;
            private float similarity;
            private String value;

            UpLabelInfoBuilder() {
            }

            public PpsSubcategory.UpLabelInfo build() {
                return new PpsSubcategory.UpLabelInfo(this.upLabelName, this.learningKey, this.similarity, this.value);
            }

            public PpsSubcategory.UpLabelInfo.UpLabelInfoBuilder learningKey(String learningKey) {
                this.learningKey = learningKey;
                return this;
            }

            public PpsSubcategory.UpLabelInfo.UpLabelInfoBuilder similarity(float similarity) {
                this.similarity = similarity;
                return this;
            }

            public PpsSubcategory.UpLabelInfo.UpLabelInfoBuilder upLabelName(String upLabelName) {
                this.upLabelName = upLabelName;
                return this;
            }

            public PpsSubcategory.UpLabelInfo.UpLabelInfoBuilder value(String value) {
                this.value = value;
                return this;
            }

            @Override
            public String toString() {
                return "PpsSubcategory.UpLabelInfo.UpLabelInfoBuilder(upLabelName=" + this.upLabelName
                        + ", learningKey=" + this.learningKey + ", similarity=" + this.similarity + ", value=" + this
                        .value + ")";
            }
        }
    }

    /**
     * Builder for the package-private constructor. The list passed to upLabelInfo is kept rather
     * than copied, so later changes to it appear in the built object.
     */
    public static class PpsSubcategoryBuilder {
        private List<UpLabelInfo> upLabelInfo;
        private String creativeLabel;

        PpsSubcategoryBuilder() {
        }

        public PpsSubcategory build() {
            return new PpsSubcategory(this.creativeLabel, this.upLabelInfo);
        }

        public PpsSubcategory.PpsSubcategoryBuilder creativeLabel(String creativeLabel) {
            this.creativeLabel = creativeLabel;
            return this;
        }

        public PpsSubcategory.PpsSubcategoryBuilder upLabelInfo(List<UpLabelInfo> upLabelInfo) {
            this.upLabelInfo = upLabelInfo;
            return this;
        }

        @Override
        public String toString() {
            return "PpsSubcategory.PpsSubcategoryBuilder(creativeLabel=" + this.creativeLabel + ", upLabelInfo=" + this
                    .upLabelInfo + ")";
        }
    }
}
