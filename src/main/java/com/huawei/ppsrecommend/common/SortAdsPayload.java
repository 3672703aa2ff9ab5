/*
 * Holds one ranking request: a service type string and a list of candidate Service items, plus a
 * RespService type that carries a content id with three float scores. Each type is built through
 * its own builder, and all the builders copy their field values straight into a package-private
 * constructor. verifyConfig checks serviceType first, then the list, then each item in order,
 * calling Service.verify with the payload's serviceType. Any IntelligenceRuntimeException thrown
 * along the way is logged and turned into a false result. The score builders keep a per-score
 * flag, so that only scores that were never set fall back to the 0.0F defaults.
 */
package com.huawei.ppsrecommend.common;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

/**
 * Instances are mutable and hold the caller's list reference, because neither the builder nor
 * setServices copies it. Later changes made to a list that was passed in therefore show up in this
 * payload and in its verifyConfig result.
 */
@DecisionflowImportable
public class SortAdsPayload implements Payload {
    private static final String TAG = "SortAdsPayload";
    /**
     * serviceType decides what Service.verify demands of every item. Exactly "creative" (compared
     * with equals, so case-sensitive) requires contentId. Any other value, including null or
     * "Creative", requires serviceId and packageName instead.
     */
    @DecisionflowImportable
    private String serviceType;
    /**
     * verifyConfig rejects this list when checkCollection fails on it, and also when any element
     * is null.
     */
    @DecisionflowImportable
    private List<Service> services;

    /**
     * The constructor is package-private, so code outside this package gets instances from
     * builder(), where every field not given stays null.
     */
    SortAdsPayload(List<Service> services, String serviceType) {
        this.services = services;
        this.serviceType = serviceType;
    }

    public static SortAdsPayloadBuilder builder() {
        return new SortAdsPayloadBuilder();
    }

    public String getServiceType() {
        return serviceType;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "SortAdsPayload(services=" + this.getServices() + ", serviceType=" + this.getServiceType() + ")";
    }

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkString(serviceType, "payload.serviceType is empty");
            ConfigVerifyUtils.checkCollection(services, "payload.services is empty");
            for (Service service : services) {
                // The null case is tested here because calling verify on null would throw
                // NullPointerException, which the catch below does not handle, so it would escape
                // the method.
                if (service == null) {
                    Logger.warn(TAG, "payload.services service is empty");
                    return false;
                }
                // The boolean that verify returns is not read. A failing check inside verify stops
                // the loop only by throwing, and the handler below then reports false.
                service.verify(serviceType);
            }
            return true;
        } catch (IntelligenceRuntimeException e) {
            // The message is logged through SensitiveUtil and the failure becomes a false return,
            // so callers only ever see true or false from the checks.
            Logger.warn(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
    }

    /**
     * build() does no validation and applies no defaults, so a payload from here still has to pass
     * verifyConfig. Each build() returns a new payload, but successive builds share the same list
     * reference.
     */
    public static class SortAdsPayloadBuilder {
        private List<Service> services;
        private String serviceType;

        SortAdsPayloadBuilder() {
        }

        public SortAdsPayload build() {
            return new SortAdsPayload(this.services, this.serviceType);
        }

        public SortAdsPayloadBuilder serviceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public SortAdsPayloadBuilder services(List<Service> services) {
            this.services = services;
            return this;
        }

        @Override
        public String toString() {
            return "SortAdsPayload.SortAdsPayloadBuilder(services=" + this.services + ", serviceType=" + this.serviceType + ")";
        }
    }

    /**
     * A scored result item that is kept separate from the request items. verifyConfig never looks
     * at it. Its builder fills any score that was never set with 0.0F.
     */
    @DecisionflowImportable
    public static class RespService {
        @DecisionflowImportable
        private String contentId;
        @DecisionflowImportable
        private float score;
        @DecisionflowImportable
        private float intentScore;
        @DecisionflowImportable
        private float mergedScore;

        /**
         * All three defaults are 0.0F. RespServiceBuilder.build() calls them only for scores whose
         * setter was never called, so a changed default would affect just those builders.
         */
        private static float defaultIntentScore() {
            return 0.0F;
        }

        private static float defaultMergedScore() {
            return 0.0F;
        }

        private static float defaultScore() {
            return 0.0F;
        }

        RespService(String contentId, float score, float intentScore, float mergedScore) {
            this.contentId = contentId;
            this.score = score;
            this.intentScore = intentScore;
            this.mergedScore = mergedScore;
        }

        public static RespServiceBuilder builder() {
            return new RespServiceBuilder();
        }

        public String getContentId() {
            return contentId;
        }

        public float getIntentScore() {
            return intentScore;
        }

        public float getMergedScore() {
            return mergedScore;
        }

        public float getScore() {
            return score;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setIntentScore(float intentScore) {
            this.intentScore = intentScore;
        }

        public void setMergedScore(float mergedScore) {
            this.mergedScore = mergedScore;
        }

        public void setScore(float score) {
            this.score = score;
        }

        @Override
        public String toString() {
            return "SortAdsPayload.RespService(contentId=" + this.getContentId() + ", score=" + this.getScore() + ", intentScore=" + this.getIntentScore() + ", mergedScore=" + this.getMergedScore() + ")";
        }

        /**
         * Each score is paired with a flag that its setter raises, so that build() can tell "never
         * set" apart from an explicit value. An explicit score(0.0F) is kept as given even if a
         * default method returns something else.
         */
        public static class RespServiceBuilder {
            private String contentId;
            private boolean scoreSet;
            private float score;
            private boolean intentScoreSet;
            private float intentScore;
            private boolean mergedScoreSet;
            private float mergedScore;

            RespServiceBuilder() {
            }

            /**
             * Worked case: builder().contentId("x").score(0.7F).build() gives score 0.7.
             * intentScore and mergedScore are unflagged, so they take their defaults of 0.0.
             * contentId has no flag and no default, so it stays null if it is never set.
             */
            public RespService build() {
                float scoreValue = this.score;
                if (!scoreSet) {
                    scoreValue = RespService.defaultScore();
                }
                float intentScoreValue = this.intentScore;
                if (!intentScoreSet) {
                    intentScoreValue = RespService.defaultIntentScore();
                }
                float mergedScoreValue = this.mergedScore;
                if (!mergedScoreSet) {
                    mergedScoreValue = RespService.defaultMergedScore();
                }
                return new RespService(contentId, scoreValue, intentScoreValue, mergedScoreValue);
            }

            public RespServiceBuilder contentId(String contentId) {
                this.contentId = contentId;
                return this;
            }

            public RespServiceBuilder intentScore(float intentScore) {
                this.intentScore = intentScore;
                this.intentScoreSet = true;
                return this;
            }

            public RespServiceBuilder mergedScore(float mergedScore) {
                this.mergedScore = mergedScore;
                this.mergedScoreSet = true;
                return this;
            }

            /**
             * Calling the setter again overwrites the value, and the flag stays true. No setter
             * clears a flag.
             */
            public RespServiceBuilder score(float score) {
                this.score = score;
                this.scoreSet = true;
                return this;
            }

            @Override
            public String toString() {
                // This prints the raw stored fields rather than the values build() would resolve.
                // An unset score shows the field's initial 0.0, which matches the current defaults
                // only because they are also 0.0F.
                return "SortAdsPayload.RespService.RespServiceBuilder(contentId=" + this.contentId + ", score$value=" + this.score + ", intentScore$value=" + this.intentScore + ", mergedScore$value=" + this.mergedScore + ")";
            }
        }
    }

    /**
     * One candidate item. Its fields fall into creative-ad, service-ad and common groups. verify
     * checks only contentId, or only serviceId and packageName, depending on the payload's
     * serviceType. Every other field may be null and still pass.
     */
    @DecisionflowImportable
    public static class Service {
        /**
         * The check is written as CREATIVE.equals(serviceType), so a null serviceType does not
         * throw; it takes the non-creative branch.
         */
        private static final String CREATIVE = "creative";
        // for creative advertisement
        @DecisionflowImportable
        private String contentId;
        private String adType;
        private String adTitle;
        private String adDescription;
        private String adBrandInfo;
        private String adCreativeMaterialUrl;
        private String slotId;
        /**
         * ecpm and priceRange are kept as plain strings. Nothing in this class parses or
         * range-checks them.
         */
        private String ecpm;
        private String priceRange;
        private String dspId;
        private String mediaPackageName;

        // for service advertisement
        @DecisionflowImportable
        private String serviceId;
        @DecisionflowImportable
        private String packageName;
        @DecisionflowImportable
        private String moduleName;
        @DecisionflowImportable
        private String abilityName;
        @DecisionflowImportable
        private String tags;

        // common
        private String creativeCategory;
        /**
         * targets and interactionType belong to both item kinds, and verify never checks either of
         * them.
         */
        @DecisionflowImportable
        private String targets;
        @DecisionflowImportable
        private String interactionType;
        /**
         * The three scores are 0.0F unless set through the builder or the setters. Nothing in this
         * class derives mergedScore from the other two.
         */
        @DecisionflowImportable
        private float score;
        @DecisionflowImportable
        private float intentScore;
        @DecisionflowImportable
        private float mergedScore;

        private static float defaultIntentScore() {
            return 0.0F;
        }

        private static float defaultMergedScore() {
            return 0.0F;
        }

        private static float defaultScore() {
            return 0.0F;
        }

        /**
         * The constructor takes 19 String parameters followed by 3 floats, all positional.
         * Swapping two String arguments still compiles and silently stores the values in the wrong
         * fields, so callers such as ServiceBuilder.build() must keep this exact order.
         */
        Service(String contentId, String adType, String adTitle, String adDescription, String adBrandInfo,
                String adCreativeMaterialUrl, String slotId, String ecpm, String priceRange, String dspId,
                String mediaPackageName, String serviceId, String packageName, String moduleName, String abilityName,
                String tags, String creativeCategory, String targets, String interactionType, float score,
                float intentScore, float mergedScore) {
            this.contentId = contentId;
            this.adType = adType;
            this.adTitle = adTitle;
            this.adDescription = adDescription;
            this.adBrandInfo = adBrandInfo;
            this.adCreativeMaterialUrl = adCreativeMaterialUrl;
            this.slotId = slotId;
            this.ecpm = ecpm;
            this.priceRange = priceRange;
            this.dspId = dspId;
            this.mediaPackageName = mediaPackageName;
            this.serviceId = serviceId;
            this.packageName = packageName;
            this.moduleName = moduleName;
            this.abilityName = abilityName;
            this.tags = tags;
            this.creativeCategory = creativeCategory;
            this.targets = targets;
            this.interactionType = interactionType;
            this.score = score;
            this.intentScore = intentScore;
            this.mergedScore = mergedScore;
        }

        public static ServiceBuilder builder() {
            return new ServiceBuilder();
        }

        public String getAbilityName() {
            return abilityName;
        }

        public String getAdBrandInfo() {
            return adBrandInfo;
        }

        public String getAdCreativeMaterialUrl() {
            return adCreativeMaterialUrl;
        }

        public String getAdDescription() {
            return adDescription;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public String getAdType() {
            return adType;
        }

        public String getContentId() {
            return contentId;
        }

        public String getCreativeCategory() {
            return creativeCategory;
        }

        public String getDspId() {
            return dspId;
        }

        public String getEcpm() {
            return ecpm;
        }

        public float getIntentScore() {
            return intentScore;
        }

        public String getInteractionType() {
            return interactionType;
        }

        public String getMediaPackageName() {
            return mediaPackageName;
        }

        public float getMergedScore() {
            return mergedScore;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public float getScore() {
            return score;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getSlotId() {
            return slotId;
        }

        public String getTags() {
            return tags;
        }

        public String getTargets() {
            return targets;
        }

        public void setAbilityName(String abilityName) {
            this.abilityName = abilityName;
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

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setCreativeCategory(String creativeCategory) {
            this.creativeCategory = creativeCategory;
        }

        public void setDspId(String dspId) {
            this.dspId = dspId;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public void setIntentScore(float intentScore) {
            this.intentScore = intentScore;
        }

        public void setInteractionType(String interactionType) {
            this.interactionType = interactionType;
        }

        public void setMediaPackageName(String mediaPackageName) {
            this.mediaPackageName = mediaPackageName;
        }

        public void setMergedScore(float mergedScore) {
            this.mergedScore = mergedScore;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setTargets(String targets) {
            this.targets = targets;
        }

        @Override
        public String toString() {
            return "SortAdsPayload.Service(contentId=" + this.getContentId() + ", adType=" + this.getAdType() + ", adTitle=" + this.getAdTitle() + ", adDescription=" + this.getAdDescription() + ", adBrandInfo=" + this.getAdBrandInfo() + ", adCreativeMaterialUrl=" + this.getAdCreativeMaterialUrl() + ", slotId=" + this.getSlotId() + ", ecpm=" + this.getEcpm() + ", priceRange=" + this.getPriceRange() + ", dspId=" + this.getDspId() + ", mediaPackageName=" + this.getMediaPackageName() + ", serviceId=" + this.getServiceId() + ", packageName=" + this.getPackageName() + ", moduleName=" + this.getModuleName() + ", abilityName=" + this.getAbilityName() + ", tags=" + this.getTags() + ", creativeCategory=" + this.getCreativeCategory() + ", targets=" + this.getTargets() + ", interactionType=" + this.getInteractionType() + ", score=" + this.getScore() + ", intentScore=" + this.getIntentScore() + ", mergedScore=" + this.getMergedScore() + ")";
        }

        /**
         * Worked cases: serviceType "creative" with contentId "c1" and serviceId null passes. A
         * non-creative type with serviceId "s1" and packageName null fails at the packageName
         * check. moduleName and abilityName are never required. The method returns true only when
         * none of its checks throw.
         */
        public boolean verify(String serviceType) {
            if (CREATIVE.equals(serviceType)) {
                ConfigVerifyUtils.checkString(this.contentId, "service.contentId is empty");
            } else {
                ConfigVerifyUtils.checkString(this.serviceId, "service.serviceId is empty");
                ConfigVerifyUtils.checkString(this.packageName, "service.packageName is empty");
            }

            return true;
        }

        /**
         * Mirrors every Service field. String fields start as null and are passed through
         * unchanged. The three scores use set-flags, as in RespServiceBuilder.
         */
        public static class ServiceBuilder {
            private String contentId;
            private String adType;
            private String adTitle;
            private String adDescription;
            private String adBrandInfo;
            private String adCreativeMaterialUrl;
            private String slotId;
            private String ecpm;
            private String priceRange;
            private String dspId;
            private String mediaPackageName;
            private String serviceId;
            private String packageName;
            private String moduleName;
            private String abilityName;
            private String tags;
            private String creativeCategory;
            private String targets;
            private String interactionType;
            private boolean scoreSet;
            private float score;
            private boolean intentScoreSet;
            private float intentScore;
            private boolean mergedScoreSet;
            private float mergedScore;

            ServiceBuilder() {
            }

            public ServiceBuilder abilityName(String abilityName) {
                this.abilityName = abilityName;
                return this;
            }

            public ServiceBuilder adBrandInfo(String adBrandInfo) {
                this.adBrandInfo = adBrandInfo;
                return this;
            }

            public ServiceBuilder adCreativeMaterialUrl(String adCreativeMaterialUrl) {
                this.adCreativeMaterialUrl = adCreativeMaterialUrl;
                return this;
            }

            public ServiceBuilder adDescription(String adDescription) {
                this.adDescription = adDescription;
                return this;
            }

            public ServiceBuilder adTitle(String adTitle) {
                this.adTitle = adTitle;
                return this;
            }

            public ServiceBuilder adType(String adType) {
                this.adType = adType;
                return this;
            }

            /**
             * No field is validated here, so a Service can be built with neither contentId nor
             * serviceId. Only SortAdsPayload.verifyConfig catches that, and only for items inside
             * a payload.
             */
            public Service build() {
                float scoreValue = this.score;
                if (!scoreSet) {
                    scoreValue = Service.defaultScore();
                }
                float intentScoreValue = this.intentScore;
                if (!intentScoreSet) {
                    intentScoreValue = Service.defaultIntentScore();
                }
                float mergedScoreValue = this.mergedScore;
                if (!mergedScoreSet) {
                    mergedScoreValue = Service.defaultMergedScore();
                }
                // Arguments are passed in the constructor's parameter order. Any field added to
                // Service has to be inserted at the matching position both here and in the
                // constructor.
                return new Service(this.contentId, adType, adTitle, adDescription, adBrandInfo,
                        adCreativeMaterialUrl, slotId, ecpm, priceRange, dspId, mediaPackageName, serviceId, packageName,
                        moduleName, abilityName, tags, creativeCategory, this.targets, this.interactionType,
                        scoreValue, intentScoreValue, mergedScoreValue);
            }

            public ServiceBuilder contentId(String contentId) {
                this.contentId = contentId;
                return this;
            }

            public ServiceBuilder creativeCategory(String creativeCategory) {
                this.creativeCategory = creativeCategory;
                return this;
            }

            public ServiceBuilder dspId(String dspId) {
                this.dspId = dspId;
                return this;
            }

            public ServiceBuilder ecpm(String ecpm) {
                this.ecpm = ecpm;
                return this;
            }

            /**
             * Raising intentScoreSet makes build() use this value instead of
             * Service.defaultIntentScore(). This holds even when the value equals the default.
             */
            public ServiceBuilder intentScore(float intentScore) {
                this.intentScore = intentScore;
                this.intentScoreSet = true;
                return this;
            }

            public ServiceBuilder interactionType(String interactionType) {
                this.interactionType = interactionType;
                return this;
            }

            public ServiceBuilder mediaPackageName(String mediaPackageName) {
                this.mediaPackageName = mediaPackageName;
                return this;
            }

            /**
             * mergedScoreSet works the same way. Once it is set, the default for mergedScore is
             * bypassed for every later build() from this builder.
             */
            public ServiceBuilder mergedScore(float mergedScore) {
                this.mergedScore = mergedScore;
                this.mergedScoreSet = true;
                return this;
            }

            public ServiceBuilder moduleName(String moduleName) {
                this.moduleName = moduleName;
                return this;
            }

            public ServiceBuilder packageName(String packageName) {
                this.packageName = packageName;
                return this;
            }

            public ServiceBuilder priceRange(String priceRange) {
                this.priceRange = priceRange;
                return this;
            }

            /**
             * After score(...) has been called once, every subsequent build() from this builder
             * reuses that score, because flags are never reset between builds.
             */
            public ServiceBuilder score(float score) {
                this.score = score;
                this.scoreSet = true;
                return this;
            }

            public ServiceBuilder serviceId(String serviceId) {
                this.serviceId = serviceId;
                return this;
            }

            public ServiceBuilder slotId(String slotId) {
                this.slotId = slotId;
                return this;
            }

            public ServiceBuilder tags(String tags) {
                this.tags = tags;
                return this;
            }

            public ServiceBuilder targets(String targets) {
                this.targets = targets;
                return this;
            }

            @Override
            public String toString() {
                // Like the other builder toString methods, this prints stored values. The "$value"
                // labels mark scores that may not yet have been resolved against their defaults.
                return "SortAdsPayload.Service.ServiceBuilder(contentId=" + this.contentId + ", adType=" + this.adType + ", adTitle=" + this.adTitle + ", adDescription=" + this.adDescription + ", adBrandInfo=" + this.adBrandInfo + ", adCreativeMaterialUrl=" + this.adCreativeMaterialUrl + ", slotId=" + this.slotId + ", ecpm=" + this.ecpm + ", priceRange=" + this.priceRange + ", dspId=" + this.dspId + ", mediaPackageName=" + this.mediaPackageName + ", serviceId=" + this.serviceId + ", packageName=" + this.packageName + ", moduleName=" + this.moduleName + ", abilityName=" + this.abilityName + ", tags=" + this.tags + ", creativeCategory=" + this.creativeCategory + ", targets=" + this.targets + ", interactionType=" + this.interactionType + ", score$value=" + this.score + ", intentScore$value=" + this.intentScore + ", mergedScore$value=" + this.mergedScore + ")";
            }
        }
    }
}
