/*
 * Holds one advertisement's report fields as strings, plus lists of categories and labels and a
 * targets bean, and turns them into an org.json object for reporting. fromService builds an
 * instance from a SortAdsPayload.Service and leaves relateScore, the two lists and targets null;
 * the setters can fill those in afterwards. toJsonObject walks the nested PpsCategory and
 * PpsSubcategory lists and the PpsTargetsBean, and asks each one for its own JSON object. The Gson
 * names on the fields match the keys toJsonObject writes, so both serialisation paths use the same
 * field names.
 */
package com.huawei.ppsrecommend.common;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.ppsrecommend.data.PpsTargetsBean;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsReportInfo {

    /**
     * The labels, categories and targets are held by reference as passed in. toJsonObject reads
     * them at call time, so later changes to the lists show up in its output.
     */
    @SerializedName("creativeLabels")
    private List<PpsSubcategory> creativeLabels;
    @SerializedName("contentId")
    private String contentId;
    @SerializedName("interactionType")
    private String interactionType;
    @SerializedName("relateScore")
    private String relateScore;
    @SerializedName("adType")
    private String adType;
    @SerializedName("adTitle")
    private String adTitle;
    @SerializedName("adDescription")
    private String adDescription;
    @SerializedName("adBrandInfo")
    private String adBrandInfo;
    @SerializedName("adCreativeMaterialUrl")
    private String adCreativeMaterialUrl;
    @SerializedName("slotId")
    private String slotId;
    @SerializedName("ecpm")
    private String ecpm;
    @SerializedName("priceRange")
    private String priceRange;
    @SerializedName("dspId")
    private String dspId;
    @SerializedName("creativeCategory")
    private List<PpsCategory> creativeCategory;
    @SerializedName("targets")
    private PpsTargetsBean targets;

    /**
     * Package-private, so code outside this package goes through builder(). Arguments are stored
     * as given with no checks, and any of them may be null.
     */
    AdsReportInfo(String contentId, String interactionType, String relateScore, String adType, String adTitle,
        String adDescription, String adBrandInfo, String adCreativeMaterialUrl, String slotId, String ecpm,
        String priceRange, String dspId, List<PpsCategory> creativeCategory,
        List<PpsSubcategory> creativeLabels, PpsTargetsBean targets) {
        this.contentId = contentId;
        this.interactionType = interactionType;
        this.relateScore = relateScore;
        this.adType = adType;
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.adBrandInfo = adBrandInfo;
        this.adCreativeMaterialUrl = adCreativeMaterialUrl;
        this.slotId = slotId;
        this.ecpm = ecpm;
        this.priceRange = priceRange;
        this.dspId = dspId;
        this.creativeCategory = creativeCategory;
        this.creativeLabels = creativeLabels;
        this.targets = targets;
    }

    public static AdsReportInfo.AdsReportInfoBuilder builder() {
        return new AdsReportInfo.AdsReportInfoBuilder();
    }

    /**
     * Copies eleven scalar fields from the service, which must not be null because every getter is
     * called on it. relateScore, creativeCategory, creativeLabels and targets stay null until set.
     * With the lists left null, toJsonObject still writes empty arrays for them and omits targets.
     */
    public static AdsReportInfo fromService(SortAdsPayload.Service service) {
        return AdsReportInfo.builder()
            .contentId(service.getContentId())
            .interactionType(service.getInteractionType())
            .adType(service.getAdType())
            .adTitle(service.getAdTitle())
            .adDescription(service.getAdDescription())
            .adBrandInfo(service.getAdBrandInfo())
            .adCreativeMaterialUrl(service.getAdCreativeMaterialUrl())
            .slotId(service.getSlotId())
            .ecpm(service.getEcpm())
            .priceRange(service.getPriceRange())
            .dspId(service.getDspId())
            .build();
    }

    /**
     * Appends the category's own JSON form. A null element in the list throws here, and
     * toJsonObject's catch then turns the whole report into an empty object.
     */
    private static void addCategory(JSONArray jsonArray, PpsCategory category) {
        jsonArray.put(category.toJsonObject());
    }

    /**
     * Works like addCategory but for labels. Each PpsSubcategory builds its nested upLabelInfo
     * array itself.
     */
    private static void addSubcategory(JSONArray jsonArray, PpsSubcategory subcategory) {
        jsonArray.put(subcategory.toJsonObject());
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreativeCategory(List<PpsCategory> creativeCategory) {
        this.creativeCategory = creativeCategory;
    }

    public void setCreativeLabels(List<PpsSubcategory> creativeLabels) {
        this.creativeLabels = creativeLabels;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setInteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * fromService never sets relateScore, so this setter is how such an instance gets a score.
     */
    public void setRelateScore(String relateScore) {
        this.relateScore = relateScore;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setTargets(PpsTargetsBean targets) {
        this.targets = targets;
    }

    /**
     * Builds a fresh JSONObject on every call; nothing is cached. Scalar fields are written first.
     * In org.json, putting a null value removes the key, so unset strings simply do not appear in
     * the output.
     */
    public JSONObject toJsonObject() {
        JSONObject adReportJsonObject = new JSONObject();
        try {
            adReportJsonObject.put("contentId", this.contentId);
            adReportJsonObject.put("interactionType", this.interactionType);
            adReportJsonObject.put("relateScore", this.relateScore);
            adReportJsonObject.put("adType", this.adType);
            adReportJsonObject.put("adTitle", this.adTitle);
            adReportJsonObject.put("adDescription", this.adDescription);
            adReportJsonObject.put("adBrandInfo", this.adBrandInfo);
            adReportJsonObject.put("adCreativeMaterialUrl", this.adCreativeMaterialUrl);
            adReportJsonObject.put("slotId", this.slotId);
            adReportJsonObject.put("ecpm", this.ecpm);
            adReportJsonObject.put("priceRange", this.priceRange);
            adReportJsonObject.put("dspId", this.dspId);

            // Both arrays are always written, and are empty when the list is null or empty, so
            // readers can rely on the keys being present. For example, a report made by
            // fromService yields creativeCategory: [] and creativeLabels: [].
            JSONArray creativeCategoryJsonArray = new JSONArray();
            if (CollectionUtils.isNotEmpty(this.creativeCategory)) {
                this.creativeCategory.forEach(category -> addCategory(creativeCategoryJsonArray, category));
            }

            JSONArray creativeLabelsJsonArray = new JSONArray();
            if (CollectionUtils.isNotEmpty(this.creativeLabels)) {
                this.creativeLabels.forEach(subcategory -> addSubcategory(creativeLabelsJsonArray, subcategory));
            }

            adReportJsonObject.put("creativeCategory", creativeCategoryJsonArray);
            adReportJsonObject.put("creativeLabels", creativeLabelsJsonArray);

            // Unlike the lists, targets is left out entirely when null rather than written as an
            // empty object.
            if (this.targets != null) {
                adReportJsonObject.put("targets", this.targets.toJsonObject());
            }
            return adReportJsonObject;
        } catch (Exception e) {
            Logger.error("AdsReportInfo", "toJsonObject exception: %s, %s", e.getClass().getName(), e.getMessage());
            return new JSONObject();
        }
    }

    public String getAdBrandInfo() {
        return this.adBrandInfo;
    }

    public String getAdCreativeMaterialUrl() {
        return this.adCreativeMaterialUrl;
    }

    public String getAdDescription() {
        return this.adDescription;
    }

    public String getAdTitle() {
        return this.adTitle;
    }

    public String getAdType() {
        return this.adType;
    }

    public String getContentId() {
        return this.contentId;
    }

    public List<PpsCategory> getCreativeCategory() {
        return this.creativeCategory;
    }

    public List<PpsSubcategory> getCreativeLabels() {
        return this.creativeLabels;
    }

    public String getDspId() {
        return this.dspId;
    }

    public String getEcpm() {
        return this.ecpm;
    }

    public String getInteractionType() {
        return this.interactionType;
    }

    public String getPriceRange() {
        return this.priceRange;
    }

    public String getRelateScore() {
        return this.relateScore;
    }

    public String getSlotId() {
        return this.slotId;
    }

    public PpsTargetsBean getTargets() {
        return this.targets;
    }

    /**
     * Uses the getters and the nested objects' own toString, so categories, labels and targets
     * print in their toString form, not as JSON.
     */
    @Override
    public String toString() {
        return "AdsReportInfo(contentId=" + this.getContentId() + ", interactionType=" + this.getInteractionType()
            + ", relateScore=" + this.getRelateScore() + ", adType=" + this.getAdType() + ", adTitle=" + this
            .getAdTitle() + ", adDescription=" + this.getAdDescription() + ", adBrandInfo=" + this
            .getAdBrandInfo() + ", adCreativeMaterialUrl=" + this.getAdCreativeMaterialUrl() + ", slotId=" + this
            .getSlotId() + ", ecpm=" + this.getEcpm() + ", priceRange=" + this.getPriceRange() + ", dspId="
            + this.getDspId() + ", creativeCategory=" + this
            .getCreativeCategory() + ", creativeLabels=" + this.getCreativeLabels() + ", targets=" + this
            .getTargets() + ")";
    }

    public void setAdBrandInfo(String adBrandInfo) {
        this.adBrandInfo = adBrandInfo;
    }

    public void setAdCreativeMaterialUrl(String adCreativeMaterialUrl) {
        this.adCreativeMaterialUrl = adCreativeMaterialUrl;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Collects field values through chained calls, each of which returns this. Any field that is
     * never set stays null in the built object.
     */
    public static class AdsReportInfoBuilder {
        private String contentId;
        private String interactionType;
        private String relateScore;
        private String adType;
        private String adTitle;
        private String adDescription;
        private String adBrandInfo;
        private String adCreativeMaterialUrl;
        private String slotId;
        private String ecpm;
        private String priceRange;
        private String dspId;
        private List<PpsCategory> creativeCategory;
        private List<PpsSubcategory> creativeLabels;
        private PpsTargetsBean targets;

        AdsReportInfoBuilder() {
        }

        public AdsReportInfoBuilder adBrandInfo(String adBrandInfo) {
            this.adBrandInfo = adBrandInfo;
            return this;
        }

        public AdsReportInfoBuilder adCreativeMaterialUrl(String adCreativeMaterialUrl) {
            this.adCreativeMaterialUrl = adCreativeMaterialUrl;
            return this;
        }

        public AdsReportInfoBuilder adDescription(String adDescription) {
            this.adDescription = adDescription;
            return this;
        }

        public AdsReportInfoBuilder adTitle(String adTitle) {
            this.adTitle = adTitle;
            return this;
        }

        public AdsReportInfoBuilder adType(String adType) {
            this.adType = adType;
            return this;
        }

        /**
         * Passes the fields in the constructor's parameter order, and hands over the lists and
         * targets without copying them. Each call makes a new AdsReportInfo, so one builder can
         * produce several reports that share those references.
         */
        public AdsReportInfo build() {
            return new AdsReportInfo(contentId, interactionType, relateScore, adType, adTitle,
                adDescription, adBrandInfo, adCreativeMaterialUrl, slotId, ecpm, priceRange, dspId, creativeCategory,
                creativeLabels, targets);
        }

        public AdsReportInfoBuilder contentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public AdsReportInfoBuilder creativeCategory(List<PpsCategory> creativeCategory) {
            this.creativeCategory = creativeCategory;
            return this;
        }

        public AdsReportInfoBuilder creativeLabels(List<PpsSubcategory> creativeLabels) {
            this.creativeLabels = creativeLabels;
            return this;
        }

        public AdsReportInfoBuilder dspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public AdsReportInfoBuilder ecpm(String ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public AdsReportInfoBuilder interactionType(String interactionType) {
            this.interactionType = interactionType;
            return this;
        }

        public AdsReportInfoBuilder priceRange(String priceRange) {
            this.priceRange = priceRange;
            return this;
        }

        public AdsReportInfoBuilder relateScore(String relateScore) {
            this.relateScore = relateScore;
            return this;
        }

        public AdsReportInfoBuilder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public AdsReportInfoBuilder targets(PpsTargetsBean targets) {
            this.targets = targets;
            return this;
        }

        @Override
        public String toString() {
            return "AdsReportInfo.AdsReportInfoBuilder(contentId=" + this.contentId + ", interactionType=" + this
                .interactionType + ", relateScore=" + this.relateScore + ", adType=" + this.adType + ", adTitle=" + this
                .adTitle + ", adDescription=" + this.adDescription + ", adBrandInfo=" + this.adBrandInfo
                + ", adCreativeMaterialUrl=" + this.adCreativeMaterialUrl + ", slotId=" + this.slotId + ", ecpm="
                + this.ecpm + ", priceRange=" + this.priceRange + ", dspId=" + this.dspId + ", creativeCategory="
                + this.creativeCategory + ", creativeLabels=" + this.creativeLabels + ", targets=" + this.targets + ")";
        }
    }

    /**
     * Wraps one category string. AdsReportInfo.toJsonObject turns each PpsCategory into an object
     * with a single category key.
     */
    public static class PpsCategory {
        @SerializedName("category")
        private String category;

        PpsCategory(String category) {
            this.category = category;
        }

        public static AdsReportInfo.PpsCategory.PpsCategoryBuilder builder() {
            return new AdsReportInfo.PpsCategory.PpsCategoryBuilder();
        }

        public String getCategory() {
            return this.category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * A null category drops the key under org.json, giving {}. On a JSONException the error is
         * logged and an empty object is returned, so callers always receive an object.
         */
        public JSONObject toJsonObject() {
            JSONObject categoryJsonObject = new JSONObject();
            try {
                categoryJsonObject.put("category", this.category);
            } catch (JSONException e) {
                Logger.error("PpsCategory", "toJsonObject exception: %s", e.getMessage());
                return new JSONObject();
            }
            return categoryJsonObject;
        }

        @Override
        public String toString() {
            return "AdsReportInfo.PpsCategory(category=" + this.getCategory() + ")";
        }

        /**
         * Builder for the package-private constructor. If category is never set, the built
         * PpsCategory holds null.
         */
        public static class PpsCategoryBuilder {
            private String category;

            PpsCategoryBuilder() {
            }

            public AdsReportInfo.PpsCategory build() {
                return new AdsReportInfo.PpsCategory(this.category);
            }

            public AdsReportInfo.PpsCategory.PpsCategoryBuilder category(String category) {
                this.category = category;
                return this;
            }

            @Override
            public String toString() {
                return "AdsReportInfo.PpsCategory.PpsCategoryBuilder(category=" + this.category + ")";
            }
        }
    }
}
