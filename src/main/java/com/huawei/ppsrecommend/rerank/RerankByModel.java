/*
 * Scores an ad service with a logistic-regression model. Its parameters and feature layout are
 * read as strings from ModelInfoDao under dotted keys such as network.dims or
 * preprocess.ad.adType.position. scoreService reads the requested intent count, fetches the
 * device's top intents from the rec engine, and packs them with the ad's content id, ad type and
 * interaction type into a FeatureInfo. computeScore builds a zero vector of network.dims slots,
 * lets fillFeatures write each feature group at its configured position, and returns
 * sigmoid(weights·features + bias). Missing parameters or malformed numbers give -1, and contentId
 * and lastScore keep the outcome of the latest call for the getters.
 */
package com.huawei.ppsrecommend.rerank;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.ppsrecommend.common.SortAdsPayload;
import com.huawei.ppsrecommend.database.ModelInfoDao;
import com.huawei.ppsrecommend.model.Constants;
import com.huawei.recengine.RecEngineModule;
import com.huawei.recengine.utils.RecEngineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * RerankByModel
 *
 */
public class RerankByModel {
    /**
     * DEFAULT_ID
     * 意图查找的兜底id
     */
    public static final String DEFAULT_ID = "1";

    /**
     * DEFAULT_GROUP
     */
    public static final String DEFAULT_GROUP = "0";

    private static final String TAG = "RerankByModel";

    private static final float INVALID_SCORE = -1.0f;

    private static final float ZERO_SCORE = 0.0f;

    private static final String HWID_PACKAGE = "com.huawei.hwid";

    private static final int DEFAULT_TOP_K = 4;

    private static final String INTENT_ID_KEY = "intentId";

    private static final String INTENT_SCORE_KEY = "intentScore";

    /**
     * Content id of the service in the latest scoreService call, or "" when that service was null
     * or had no id.
     */
    private String contentId;

    /**
     * Latest score as text; scoreService resets it to "-1.0" on entry, and only a computeScore run
     * that reaches predict replaces it.
     */
    private String lastScore;

    /**
     * Reads three network parameters in order (dims, bias, weights) and returns -1 as soon as one
     * is missing or has the wrong count. A malformed number here or inside fillFeatures throws
     * NumberFormatException up to scoreService.
     */
    private float computeScore(FeatureInfo featureInfo) throws NumberFormatException {
        String dimsKey = String.format("%s.%s", Constants.NETWORK, Constants.DIMS);
        String dims = ModelInfoDao.getValue(dimsKey);
        if (TextUtils.isEmpty(dims)) {
            Logger.info(TAG, String.format("%s is empty", dimsKey));
            return INVALID_SCORE;
        }
        int dim = Integer.parseInt(dims);

        // 其中biasesKey是一维，Float处理
        String biasesKey = String.format("%s.%s", Constants.NETWORK, Constants.BIAS);
        String biases = ModelInfoDao.getValue(biasesKey);
        if (TextUtils.isEmpty(biases)) {
            Logger.info(TAG, String.format("%s is empty", biasesKey));
            return INVALID_SCORE;
        }
        // The bias is stored as a comma-separated list but must hold exactly one value; for
        // example "0.2,0.1" splits into two values and fails the check below.
        List<Float> modelBiasArray =
                Arrays.stream(biases.split(Constants.SEPARATOR)).map(Float::parseFloat).collect(
                        Collectors.toList());

        if (modelBiasArray.size() != 1) {
            Logger.info(TAG, "modelBiasArray dim error");
            return INVALID_SCORE;
        }

        String weightsKey = String.format("%s.%s", Constants.NETWORK, Constants.WEIGHTS);
        String weights = ModelInfoDao.getValue(weightsKey);
        if (TextUtils.isEmpty(weights)) {
            Logger.info(TAG, String.format("%s is empty", weightsKey));
            return INVALID_SCORE;
        }
        List<Float> modelWeights =
                Arrays.stream(weights.split(Constants.SEPARATOR)).map(Float::parseFloat).collect(
                        Collectors.toList());
        // Weights must match dims one to one, because predict reads weight i for every slot i
        // below dim; dims 5 with "0.1,0.2,0.3" gives 3 weights and returns -1.
        if (modelWeights.size() != dim) {
            Logger.info(TAG, "modelWeights error");
            return INVALID_SCORE;
        }

        // 广告特征构造
        ArrayList<Float> features = zeroVector(dim);

        // 填充特征
        fillFeatures(featureInfo, features);

        float modelBias = modelBiasArray.get(0);
        // Example: weights [0.5, -1.0], features [1.0, 2.0] and bias 0.5 give 0.5 - 2.0 + 0.5 =
        // -1.0, and sigmoid(-1.0) is about 0.269.
        float score = predict(dim, modelBias, modelWeights, features);

        Logger.debug(TAG,
                String.format("modelBiasArray: %s; modelWeights: %s; features: %s", modelBiasArray, modelWeights,
                        features));
        lastScore = String.valueOf(score);
        return score;
    }

    /**
     * Returns a new list of dim zeros; a non-positive dim gives an empty list.
     */
    private static ArrayList<Float> zeroVector(int dim) {
        ArrayList<Float> vector = new ArrayList<>();
        for (int i = 0; i < dim; i++) {
            vector.add(0.0f);
        }
        return vector;
    }

    /**
     * Fills four feature groups in a fixed order: ad type, interaction type, content group, then
     * intents. Groups are written by position, so if two groups' position ranges overlap in the
     * model, the later group overwrites the earlier one.
     */
    private void fillFeatures(FeatureInfo featureInfo, ArrayList<Float> features) throws NumberFormatException {
        String adTypeKey = String.format("%s.%s.%s", Constants.PREPROCESS, Constants.AD, Constants.AD_TYPE);
        fillSingleFeature(features, featureInfo.getAdType(), adTypeKey);

        String interactionTypeKey =
                String.format("%s.%s.%s", Constants.PREPROCESS, Constants.AD, Constants.INTERACTION_TYPE);
        fillSingleFeature(features, featureInfo.getInteractionType(), interactionTypeKey);

        // currentContentIdGroup特征填充
        String generalizedCategoryKey =
                String.format("%s.%s.%s", Constants.PREPROCESS, Constants.AD, Constants.GENERALIZED_CATEGORY);

        // The content id is first mapped to a group through content_id2group, and the generalized
        // category embedding is then looked up by that group name, not by the content id.
        String contentKey =
                String.format("%s.%s.%s.%s.%s", Constants.PREPROCESS, Constants.AD, Constants.GENERALIZED_CATEGORY,
                        Constants.CONTENT_ID2GROUP, featureInfo.getContentId());

        String currentContentIdGroup = ModelInfoDao.getValue(contentKey);
        // Example: with no group entry for this content id the group is "0", so the embedding
        // comes from preprocess.ad.generalizedCategory.lookup.0.
        if (TextUtils.isEmpty(currentContentIdGroup)) {
            // 未找到分组时使用DEFAULT_GROUP
            currentContentIdGroup = DEFAULT_GROUP;
        }
        fillSingleFeature(features, currentContentIdGroup, generalizedCategoryKey);

        // intent特征填充
        String intentsTypeKey = String.format("%s.%s.%s", Constants.PREPROCESS, Constants.FUSION_DATA, Constants.DS_INTENTS);
        fillIntentFeatures(features, featureInfo.getIntentInfo(), intentsTypeKey);
    }

    /**
     * For each returned intent, writes its embedding into a block of dim slots and its score into
     * a separate block that follows topK embedding blocks. Example: dims 3, position 10, topK 4;
     * the intent at index 1 fills slots 13 to 15, and its score goes to slot 10 + 4*3 + 1 = 23.
     * Positions and dims must keep every slot below network.dims, because ArrayList.set throws
     * IndexOutOfBoundsException otherwise.
     */
    private static void fillIntentFeatures(ArrayList<Float> features, IntentInfo intentInfos,
            String inputKey) throws NumberFormatException {
        // Here dim is the intent embedding size from dsIntents.dims, not the network input size
        // used in computeScore.
        String dimsKey = String.format("%s.%s", inputKey, Constants.DIMS);
        String dims = ModelInfoDao.getValue(dimsKey);
        if (TextUtils.isEmpty(dims)) {
            Logger.info(TAG, dimsKey + " empty");
            return;
        }
        int dim = Integer.parseInt(dims);

        String positionKey = String.format("%s.%s", inputKey, Constants.POSITION);
        String position = ModelInfoDao.getValue(positionKey);
        if (TextUtils.isEmpty(position)) {
            Logger.info(TAG, positionKey + " empty");
            return;
        }
        int positionInt = Integer.parseInt(position);

        // ids的特征填充
        for (int idx = 0; idx < intentInfos.getLength(); idx++) {
            // The loop runs over length, the number of intents returned, while offsets use topK,
            // so the layout stays fixed and slots for missing intents stay 0. A null id becomes
            // "", giving a key that ends in "id.".
            String currentKey = String.format("%s.%s.%s.%s", inputKey, Constants.LOOKUP, Constants.ID,
                    Optional.ofNullable(intentInfos.getIntents().get(idx)).orElse(""));

            String intent = ModelInfoDao.getValue(currentKey);
            // An intent id with no stored embedding falls back to the entry for id "1"; if that
            // entry is also missing, a zero vector is used.
            if (TextUtils.isEmpty(intent)) {
                // 数据库中没有和请求到的id应对的意图id，直接使用兜底key
                currentKey = String.format("%s.%s.%s.%s", inputKey, Constants.LOOKUP, Constants.ID, DEFAULT_ID);
                intent = ModelInfoDao.getValue(currentKey);
            }

            List<Float> intentArray = new ArrayList<>();
            if (!TextUtils.isEmpty(intent)) {
                intentArray =
                        Arrays.stream(intent.split(Constants.SEPARATOR)).map(Float::parseFloat).collect(
                                Collectors.toList());
            } else {
                // 兜底key也找不到对应的意图id embedding数据
                intentArray = zeroVector(dim);
            }

            // 拷贝intentArray中的嵌入到新的数组, 下标0~dim-1
            // (idx * dim + positionInt) 新数组features中的下标偏移量
            for (int dimIdx = 0; dimIdx < Math.min(dim, intentArray.size()); dimIdx++) {
                // Copies at most dim values, so a stored embedding longer than dims is cut off and
                // a shorter one leaves its trailing slots at 0; null entries become 0.
                features.set(idx * dim + positionInt + dimIdx,
                        Optional.ofNullable(intentArray.get(dimIdx)).orElse(0.0f));
            }

            // scores的特征填充
            features.set(intentInfos.getTopK() * dim + positionInt + idx,
                    Optional.ofNullable(intentInfos.getIntentScores().get(idx)).orElse(0.0f));
        }
    }

    /**
     * Writes one categorical feature: looks up the embedding stored at <prefix>.lookup.<value> and
     * copies up to dims values into slots starting at <prefix>.position. A missing dims or
     * position skips the group, and a missing lookup entry writes zeros. String.format turns a
     * null value into "null", so a null ad type looks up a key ending in "lookup.null".
     */
    private static void fillSingleFeature(ArrayList<Float> features, String currentIdToGroup,
            String inputKeyPrefix) throws NumberFormatException {
        String dimsKey = String.format("%s.%s", inputKeyPrefix, Constants.DIMS);
        String dims = ModelInfoDao.getValue(dimsKey);
        if (TextUtils.isEmpty(dims)) {
            Logger.info(TAG, dimsKey + " empty");
            return;
        }
        int dim = Integer.parseInt(dims);

        String positionKey = String.format("%s.%s", inputKeyPrefix, Constants.POSITION);
        String position = ModelInfoDao.getValue(positionKey);
        if (TextUtils.isEmpty(position)) {
            Logger.info(TAG, positionKey + " empty");
            return;
        }
        int positionInt = Integer.parseInt(position);

        String key = String.format("%s.%s.%s", inputKeyPrefix, Constants.LOOKUP, currentIdToGroup);
        String inputJson = ModelInfoDao.getValue(key);
        List<Float> featureInput = new ArrayList<>();
        if (!TextUtils.isEmpty(inputJson)) {
            featureInput =
                    Arrays.stream(inputJson.split(Constants.SEPARATOR)).map(Float::parseFloat).collect(
                            Collectors.toList());
        } else {
            featureInput = zeroVector(dim);
        }

        // 拷贝featureInput中的嵌入到新的数组, 下标0~dim-1, featureInput的dim是一维的
        for (int idx = 0; idx < Math.min(dim, featureInput.size()); idx++) {
            features.set(positionInt + idx, Optional.ofNullable(featureInput.get(idx)).orElse(0.0f));
        }
    }

    /**
     * Dot product of the first dim weights and features plus bias, passed through sigmoid into the
     * range (0, 1); null elements count as 0. computeScore has already made sure both lists hold
     * dim entries.
     */
    private float predict(int dim, float bias, List<Float> weight, ArrayList<Float> features) {
        float res = 0.0f;
        for (int i = 0; i < dim; i++) {
            res += Optional.ofNullable(weight.get(i)).orElse(0.0f) * Optional.ofNullable(features.get(i)).orElse(0.0f);
        }
        res += bias;
        return (float) sigmoid(res);
    }

    private static JsonElement intentIdOf(JsonObject jsonObj) {
        return jsonObj.get(INTENT_ID_KEY);
    }

    /**
     * Drops an explicit JSON null; a missing key already gives a Java null, and Optional.map turns
     * that into an empty Optional.
     */
    private static boolean hasIntentId(JsonElement ele) {
        return !ele.isJsonNull();
    }

    private static JsonElement intentScoreOf(JsonObject jsonObj) {
        return jsonObj.get(INTENT_SCORE_KEY);
    }

    private static boolean hasIntentScore(JsonElement ele) {
        return !ele.isJsonNull();
    }

    /**
     * Turns the rec engine's sorted intent list into parallel id and score lists. A missing or
     * JSON-null intentId becomes "", and a missing score becomes 0.0, so both lists always grow
     * together and their size is recorded as length. topK keeps the requested count, which fixes
     * the offset of the score block in fillIntentFeatures.
     */
    private IntentInfo loadIntentInfo(int intentListTopK) {
        int currentTopK = 0;
        Logger.debug(TAG, "intentListTopK: " + intentListTopK);
        ArrayList<String> intentListID = new ArrayList<>();
        ArrayList<Float> intentListScore = new ArrayList<>();

        // The count comes straight from the stored topK; no default is applied here.
        JsonArray jsonArray = RecEngineModule.sortIntentsForInner(HWID_PACKAGE, intentListTopK);

        int jsonArrayLength = jsonArray.size();
        Logger.debug(TAG, "jsonArrayLength: " + jsonArrayLength);

        for (int i = 0; i < jsonArrayLength; i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

            String intentId = Optional.ofNullable(jsonObject)
                    .map(RerankByModel::intentIdOf)
                    .filter(RerankByModel::hasIntentId)
                    .map(JsonElement::getAsString)
                    .orElse("");

            float intentScore = Optional.ofNullable(jsonObject)
                    .map(RerankByModel::intentScoreOf)
                    .filter(RerankByModel::hasIntentScore)
                    .map(JsonElement::getAsFloat)
                    .orElse(0.0f);

            intentListID.add(intentId);
            intentListScore.add(intentScore);
            currentTopK++;
        }

        return IntentInfo.builder()
                .withIntents(intentListID)
                .withIntentScores(intentListScore)
                .withLength(currentTopK)
                .withTopK(intentListTopK)
                .build();
    }

    /**
     * Logistic function: sigmoid(0) is 0.5, large positive x approaches 1, and large negative x
     * approaches 0.
     */
    public static double sigmoid(double x) {
        return 1 / (1 + Math.exp(-x));
    }

    /**
     * scoreService
     *
     * @param service service
     * @return float
     */
    public float scoreService(SortAdsPayload.Service service) {
        // Both result fields are reset first, so a call that fails leaves lastScore at "-1.0"
        // rather than an earlier score.
        lastScore = String.valueOf(INVALID_SCORE);
        contentId = "";
        if (service == null) {
            Logger.warn(TAG, "services is null");
            return INVALID_SCORE;
        }

        // contentId is recorded before the empty check, so getContentId names this service even
        // when it is rejected; a null id becomes "".
        contentId = Optional.ofNullable(service.getContentId()).orElse("");
        if (TextUtils.isEmpty(service.getContentId())) {
            Logger.warn(TAG, "slot: %s getContentId is empty", service.getSlotId());
            return INVALID_SCORE;
        }

        // 获取请求的意图列表Top K的K
        String intentListTopKKey =
                String.format("%s.%s.%s.%s", Constants.PREPROCESS, Constants.FUSION_DATA, Constants.DS_INTENTS,
                        Constants.TOP_K);

        // The topK under preprocess.fusionData.dsIntents.topK is required; without it the ad is
        // not scored at all.
        String intentListTopKStr = ModelInfoDao.getValue(intentListTopKKey);
        if (TextUtils.isEmpty(intentListTopKStr)) {
            Logger.info(TAG, intentListTopKKey + " is empty");
            return INVALID_SCORE;
        }

        int intentListTopK = 0;
        try {
            intentListTopK = Integer.parseInt(intentListTopKStr);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "intentListTopK number format error");
            return INVALID_SCORE;
        }

        // 开关控制
        if (RecEngineUtils.isDeviceInBlackList()) {
            // A blacklisted device fetches no intents, and the ad scores -1.
            Logger.info(TAG,"RecEngineSwitch off");
            return INVALID_SCORE;
        }

        // 获取top K的ID和Score
        IntentInfo intentInfos = loadIntentInfo(intentListTopK);
        Logger.debug(TAG,
                String.format("intentListID %s,  intentListScore %s", new Object[] { intentInfos.getIntents(),
                        intentInfos.getIntentScores() }));

        // Ad type and interaction type are passed on as given, possibly null, and become lookup
        // values in fillSingleFeature.
        FeatureInfo featureInfo = FeatureInfo.builder()
                .withContentId(service.getContentId())
                .withAdType(service.getAdType())
                .withInteractionType(service.getInteractionType())
                .withIntentInfo(intentInfos)
                .build();

        try {
            // Here NumberFormatException from malformed dims, positions, weights, biases or
            // embedding values becomes -1.
            return computeScore(featureInfo);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "number format error");
            return INVALID_SCORE;
        }
    }

    /**
     * getContentId
     *
     * @return String
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * getScore
     *
     * @return String
     */
    public String getScore() {
        return lastScore;
    }

    /**
     * FeatureInfo
     *
     */
    static class FeatureInfo {
        private IntentInfo intentInfo;

        private String contentId;

        private String adType;

        private String interactionType;

        FeatureInfo(IntentInfo intentInfo, String contentId, String adType, String interactionType) {
            this.intentInfo = intentInfo;
            this.contentId = contentId;
            this.adType = adType;
            this.interactionType = interactionType;
        }

        public static FeatureInfoBuilder builder() {
            return new FeatureInfoBuilder();
        }

        /**
         * getAdType
         *
         * @return String
         */
        public String getAdType() {
            return adType;
        }

        /**
         * getContentId
         *
         * @return String
         */
        public String getContentId() {
            return contentId;
        }

        /**
         * getIntentInfo
         *
         * @return IntentInfo
         */
        public IntentInfo getIntentInfo() {
            return intentInfo;
        }

        /**
         * getInteractionType
         *
         * @return String
         */
        public String getInteractionType() {
            return interactionType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setIntentInfo(IntentInfo intentInfo) {
            this.intentInfo = intentInfo;
        }

        public void setInteractionType(String interactionType) {
            this.interactionType = interactionType;
        }

        /**
         * FeatureInfoBuilder
         *
         */
        public static class FeatureInfoBuilder {
            private IntentInfo intentInfo;

            private String contentId;

            private String adType;

            private String interactionType;

            FeatureInfoBuilder() {
            }

            public FeatureInfoBuilder withAdType(String adType) {
                this.adType = adType;
                return this;
            }

            /**
             * Passes values through without checks; scoreService sets all four before building.
             */
            public FeatureInfo build() {
                return new FeatureInfo(intentInfo, contentId, adType, interactionType);
            }

            public FeatureInfoBuilder withContentId(String contentId) {
                this.contentId = contentId;
                return this;
            }

            public FeatureInfoBuilder withIntentInfo(IntentInfo intentInfo) {
                this.intentInfo = intentInfo;
                return this;
            }

            public FeatureInfoBuilder withInteractionType(String interactionType) {
                this.interactionType = interactionType;
                return this;
            }

            @Override
            public String toString() {
                return "RerankByModel.FeatureInfo.FeatureInfoBuilder(intentInfos=" + this.intentInfo + ", contentId="
                        + this.contentId + ", adType=" + this.adType + ", interactionType=" + this.interactionType + ")";
            }
        }
    }

    /**
     * IntentInfo
     *
     */
    static class IntentInfo {
        /**
         * Parallel to intentScores: index i in both lists describes the same intent.
         */
        private ArrayList<String> intents;

        private ArrayList<Float> intentScores;

        /**
         * Number of intents actually returned, fixed when the object is built.
         */
        private final int length;

        /**
         * Requested intent count; fillIntentFeatures places the score block after topK embedding
         * blocks.
         */
        private final int topK;

        IntentInfo(ArrayList<String> intents, ArrayList<Float> intentScores, int length, int topK) {
            this.intents = intents;
            this.intentScores = intentScores;
            this.length = length;
            this.topK = topK;
        }

        public static IntentInfoBuilder builder() {
            return new IntentInfoBuilder();
        }

        /**
         * getIntentScores
         *
         * @return ArrayList<Float>
         */
        public ArrayList<Float> getIntentScores() {
            return intentScores;
        }

        /**
         * getIntents
         *
         * @return ArrayList<String>
         */
        public ArrayList<String> getIntents() {
            return intents;
        }

        /**
         * getLength
         *
         * @return int
         */
        public int getLength() {
            return length;
        }

        /**
         * getTopK
         *
         * @return int
         */
        public int getTopK() {
            return topK;
        }

        public void setIntentScores(ArrayList<Float> intentScores) {
            this.intentScores = intentScores;
        }

        public void setIntents(ArrayList<String> intents) {
            this.intents = intents;
        }

        /**
         * IntentInfoBuilder
         *
         */
        public static class IntentInfoBuilder {
            private ArrayList<String> intents;

            private ArrayList<Float> intentScores;

            private int length;

            private int topK;

            IntentInfoBuilder() {
            }

            /**
             * Fields never set stay null or 0; fillIntentFeatures reads intents and intentScores
             * only below length, so with length 0 neither list is read.
             */
            public IntentInfo build() {
                return new IntentInfo(intents, intentScores, length, topK);
            }

            public IntentInfoBuilder withIntentScores(ArrayList<Float> intentScores) {
                this.intentScores = intentScores;
                return this;
            }

            public IntentInfoBuilder withIntents(ArrayList<String> intents) {
                this.intents = intents;
                return this;
            }

            public IntentInfoBuilder withLength(int length) {
                this.length = length;
                return this;
            }

            public IntentInfoBuilder withTopK(int topK) {
                this.topK = topK;
                return this;
            }

            @Override
            public String toString() {
                return "RerankByModel.IntentInfo.IntentInfoBuilder(intents=" + this.intents
                        + ", intentScores=" + this.intentScores + ", length=" + this.length + ", topK="
                        + this.topK + ")";
            }
        }
    }
}
