/*
 * Describes a reranking model as Gson-bound classes: a version string, a preprocess section that
 * maps ad attributes and the device's top intents to feature slots, and a network section with
 * weights, biases and input size. Each field's JSON key comes from its @SerializedName annotation,
 * mostly through Constants, so changing a constant changes the JSON this class expects. Ad,
 * GeneralizedCategoryType and SingleType each describe one feature group with its dims, position
 * and lookup table, while FusionData and IntentsType describe the intent group. ModelInfoBuilder
 * assembles a ModelInfo through the package-private constructor. The nesting matches the dotted
 * keys RerankByModel reads, such as preprocess.ad.adType.dims.
 */
package com.huawei.ppsrecommend.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * ModelInfo
 *
 */
public class ModelInfo {
    /**
     * Bound to the JSON key "version" and kept as a string; nothing here parses or compares it.
     */
    @SerializedName(Constants.VERSION)
    public String version;

    /**
     * Feature preprocessing section under "preprocess"; Gson leaves it null when the JSON has no
     * such key.
     */
    @SerializedName(Constants.PREPROCESS)
    public Preprocess preprocess;

    /**
     * Linear model parameters under "network"; null when the key is absent.
     */
    @SerializedName(Constants.NETWORK)
    public Network network;

    /**
     * Stores the three values as given, without checks, so any of them may be null.
     */
    ModelInfo(String version, Preprocess preprocess, Network network) {
        this.version = version;
        this.preprocess = preprocess;
        this.network = network;
    }

    /**
     * Starts a builder whose three fields stay null until the matching with-methods set them.
     */
    public static ModelInfoBuilder builder() {
        return new ModelInfoBuilder();
    }

    /**
     * getNetwork
     *
     * @return Network
     */
    public Network getNetwork() {
        return network;
    }

    /**
     * getPreprocess
     *
     * @return Preprocess
     */
    public Preprocess getPreprocess() {
        return preprocess;
    }

    /**
     * getVersion
     *
     * @return String
     */
    public String getVersion() {
        return version;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setPreprocess(Preprocess preprocess) {
        this.preprocess = preprocess;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Ad
     *
     */
    public static class Ad {
        /**
         * Ad category feature; beyond the SingleType fields it carries the table that maps a
         * content id to its group.
         */
        @SerializedName(Constants.GENERALIZED_CATEGORY)
        public GeneralizedCategoryType generalizedCategory;

        @SerializedName(Constants.INTERACTION_TYPE)
        public SingleType interactionType;

        @SerializedName(Constants.AD_TYPE)
        public SingleType adType;

        /**
         * getAdType
         *
         * @return SingleType
         */
        public SingleType getAdType() {
            return adType;
        }

        /**
         * getGeneralizedCategory
         *
         * @return GeneralizedCategoryType
         */
        public GeneralizedCategoryType getGeneralizedCategory() {
            return generalizedCategory;
        }

        /**
         * getInteractionType
         *
         * @return SingleType
         */
        public SingleType getInteractionType() {
            return interactionType;
        }
    }

    /**
     * FusionData
     *
     */
    public static class FusionData {
        @SerializedName(Constants.DS_INTENTS)
        public IntentsType dsIntents;

        /**
         * getDsIntents
         *
         * @return IntentsType
         */
        public IntentsType getDsIntents() {
            return dsIntents;
        }
    }

    /**
     * GeneralizedCategoryType
     *
     */
    public static class GeneralizedCategoryType extends SingleType {
        /**
         * Raw JSON object under "content_id2group" that maps a content id to a group name; its
         * keys are not fixed in code, so any content id can appear.
         */
        @SerializedName(Constants.CONTENT_ID2GROUP)
        public JsonObject contentId2group;

        /**
         * getContentId2group
         *
         * @return JsonObject
         */
        public JsonObject getContentId2group() {
            return contentId2group;
        }
    }

    /**
     * IntentsType
     *
     */
    public static class IntentsType {
        /**
         * All four scalar fields are strings, so dims, position and topK must be parsed into
         * numbers by the code that reads them.
         */
        @SerializedName(Constants.TYPE)
        public String type;

        @SerializedName(Constants.DIMS)
        public String dims;

        @SerializedName(Constants.POSITION)
        public String position;

        @SerializedName(Constants.TOP_K)
        public String topK;

        /**
         * Unlike SingleType.lookup, this table sits one level deeper under "id", which matches the
         * key path preprocess.fusionData.dsIntents.lookup.id.<intentId>.
         */
        @SerializedName(Constants.LOOKUP)
        public LookupID lookup;

        /**
         * getDims
         *
         * @return String
         */
        public String getDims() {
            return dims;
        }

        /**
         * getLookup
         *
         * @return LookupID
         */
        public LookupID getLookup() {
            return lookup;
        }

        /**
         * getPosition
         *
         * @return String
         */
        public String getPosition() {
            return position;
        }

        /**
         * getTopK
         *
         * @return String
         */
        public String getTopK() {
            return topK;
        }

        /**
         * getType
         *
         * @return String
         */
        public String getType() {
            return type;
        }
    }

    /**
     * LookupID
     *
     */
    public static class LookupID {
        /**
         * Raw JSON object under "id" with one entry per intent id, each holding that intent's
         * embedding.
         */
        @SerializedName(Constants.ID)
        public JsonObject id;

        /**
         * getId
         *
         * @return JsonObject
         */
        public JsonObject getId() {
            return id;
        }
    }

    /**
     * Network
     *
     */
    public static class Network {
        /**
         * Bias values under the JSON key "biases", stored as boxed Floats.
         */
        @SerializedName("biases")
        public ArrayList<Float> biases;

        /**
         * Weight values under "weights"; RerankByModel scores only when the weight count equals
         * the network dims.
         */
        @SerializedName(Constants.WEIGHTS)
        public ArrayList<Float> weights;

        /**
         * Network input length as a string; the feature vector RerankByModel builds for scoring
         * has exactly this many slots.
         */
        @SerializedName(Constants.DIMS)
        public String dims;

        /**
         * getBiases
         *
         * @return ArrayList<Float>
         */
        public ArrayList<Float> getBiases() {
            return biases;
        }

        /**
         * getDims
         *
         * @return String
         */
        public String getDims() {
            return dims;
        }

        /**
         * getWeights
         *
         * @return ArrayList<Float>
         */
        public ArrayList<Float> getWeights() {
            return weights;
        }
    }

    /**
     * Preprocess
     *
     */
    public static class Preprocess {
        @SerializedName(Constants.FUSION_DATA)
        public FusionData fusionData;

        @SerializedName(Constants.AD)
        public Ad ad;

        /**
         * getAd
         *
         * @return Ad
         */
        public Ad getAd() {
            return ad;
        }

        /**
         * getFusionData
         *
         * @return FusionData
         */
        public FusionData getFusionData() {
            return fusionData;
        }
    }

    /**
     * SingleType
     *
     */
    public static class SingleType {
        /**
         * One categorical feature group: dims is its slot count, position is the first slot it
         * fills in the network input, and lookup maps a feature value to its embedding.
         */
        @SerializedName(Constants.TYPE)
        public String type;

        @SerializedName(Constants.DIMS)
        public String dims;

        @SerializedName(Constants.POSITION)
        public String position;

        /**
         * Raw JSON object from a feature value to its embedding; RerankByModel reads these entries
         * at <prefix>.lookup.<value> and splits them on commas.
         */
        @SerializedName(Constants.LOOKUP)
        public JsonObject lookup;

        /**
         * getDims
         *
         * @return String
         */
        public String getDims() {
            return dims;
        }

        /**
         * getLookup
         *
         * @return JsonObject
         */
        public JsonObject getLookup() {
            return lookup;
        }

        /**
         * getPosition
         *
         * @return String
         */
        public String getPosition() {
            return position;
        }

        /**
         * getType
         *
         * @return String
         */
        public String getType() {
            return type;
        }
    }

    /**
     * ModelInfoBuilder
     *
     */
    public static class ModelInfoBuilder {
        /**
         * Builder fields start null and are copied into the ModelInfo unchanged when build() is
         * called.
         */
        private String version;

        private Preprocess preprocess;

        private Network network;

        ModelInfoBuilder() {
        }

        /**
         * Needs no particular call order; any with-method that was never called leaves its field
         * null.
         */
        public ModelInfo build() {
            return new ModelInfo(version, preprocess, network);
        }

        public ModelInfoBuilder withNetwork(Network network) {
            this.network = network;
            return this;
        }

        public ModelInfoBuilder withPreprocess(Preprocess preprocess) {
            this.preprocess = preprocess;
            return this;
        }

        public ModelInfoBuilder withVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Prints the pending values, using each section's own toString.
         */
        @Override
        public String toString() {
            return "ModelInfo.ModelInfoBuilder(version=" + this.version + ", preprocess=" + this.preprocess
                    + ", network=" + this.network + ")";
        }
    }
}
