/*
 * Scores an ad service by how well its creative category matches the device's current top intents.
 * The constructor fills intentScores once from the rec engine's sorted intent list, unless the
 * device is blacklisted, and later scoring compares against that snapshot. scoreService picks a
 * category, either straight from the service or as the first creative category in its decoded
 * tags. scoreCategory then returns the highest score among the intents the similarity DAO links to
 * that category. The winning intent id and the category stay in fields, read through the getters,
 * until a later call replaces them.
 */
package com.huawei.ppsrecommend.rerank;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.ppsrecommend.common.SortAdsPayload;
import com.huawei.ppsrecommend.data.PpsTagsBean;
import com.huawei.ppsrecommend.database.PpsTagsIntentSimilarityDao;
import com.huawei.ppsrecommend.utils.MessageUtils;
import com.huawei.recengine.RecEngineModule;
import com.huawei.recengine.utils.RecEngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * RerankByIntent
 *
 */
public class RerankByIntent {
    private static final String TAG = "RerankByIntent";

    /**
     * Returned for a null service or a missing category; it is below ZERO_SCORE, and no category
     * lookup can return less than that.
     */
    private static final float INVALID_SCORE = -1.0f;

    private static final float ZERO_SCORE = 0.0f;

    private static final String HWID_PACKAGE = "com.huawei.hwid";

    private static final int DEFAULT_TOP_K = 10;

    private static final String INTENT_ID_KEY = "intentId";

    private static final String INTENT_SCORE_KEY = "intentScore";

    /**
     * Maps intent id to score from the rec engine and is filled only in the constructor; if an id
     * repeats, its last score wins.
     */
    private Map<String, Float> intentScores = new HashMap<>();

    /**
     * Intent that produced the latest scoreCategory result; null when no linked intent scored
     * above zero.
     */
    private String matchedIntentId;

    private String lastCategory;

    /**
     * RerankByIntent
     * init RerankByIntent
     *
     * @param intentListTopK int
     */
    public RerankByIntent(int intentListTopK) {
        loadIntents(intentListTopK);
    }

    /**
     * Starts at zero and keeps only strictly higher scores, so the result is never negative and
     * ties go to the first intent seen. Example: linked intents A=0.3, B=0.7, C=0.7 give 0.7, with
     * B as the matched intent.
     */
    private float scoreCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            Logger.warn(TAG, "content: %s category is empty");
            return INVALID_SCORE;
        }
        if (intentScores.isEmpty()) {
            Logger.info(TAG, "intentInfos is empty");
            return ZERO_SCORE;
        }
        float score = ZERO_SCORE;
        // This reset runs only after both guards pass, so either early return leaves
        // matchedIntentId and lastCategory holding values from an earlier call.
        matchedIntentId = null;
        for (String intentId : PpsTagsIntentSimilarityDao.getUpLabelsBySchema(category)) {
            // Blank ids, ids outside the top-K snapshot and null scores are skipped, so a category
            // linked only to such intents scores 0.
            if (!TextUtils.isEmpty(intentId) && intentScores.containsKey(intentId) && intentScores.get(intentId) != null) {
                float intentScore = intentScores.get(intentId);
                if (intentScore > score) {
                    score = intentScore;
                    matchedIntentId = intentId;
                }
            }
        }
        lastCategory = category;
        return score;
    }

    private void loadIntents(int intentListTopK) {
        // A non-positive argument falls back to requesting 10 intents.
        int intentListSize = DEFAULT_TOP_K;
        if (intentListTopK > 0) {
            intentListSize = intentListTopK;
        }

        // 开关控制
        if (RecEngineUtils.isDeviceInBlackList()) {
            Logger.info(TAG,"RecEngineSwitch off");
            return;
        }

        // Requests intentListSize sorted intents for the HWID package; each element is read as an
        // object with intentId and intentScore fields.
        JsonArray jsonArray = RecEngineModule.sortIntentsForInner(HWID_PACKAGE, intentListSize);

        int jsonArrayLength = jsonArray.size();
        for (int i = 0; i < jsonArrayLength; i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            String intentId = jsonObject.get(INTENT_ID_KEY).getAsString();
            float intentScore = jsonObject.get(INTENT_SCORE_KEY).getAsFloat();

            intentScores.put(intentId, intentScore);
        }
    }

    /**
     * getIntentScores
     *
     * @return Map<String, Float>
     */
    public Map<String, Float> getIntentScores() {
        return intentScores;
    }

    /**
     * getLastCategory
     *
     * @return String
     */
    public String getLastCategory() {
        return lastCategory;
    }

    /**
     * getMatchedIntentId
     *
     * @return String
     */
    public String getMatchedIntentId() {
        return matchedIntentId;
    }

    /**
     * scoreService
     *
     * @param service service
     * @return float
     */
    public float scoreService(SortAdsPayload.Service service) {
        if (service == null) {
            Logger.warn(TAG, "services is null");
            return INVALID_SCORE;
        }

        // A creative category on the service takes precedence, and in that case the encoded tags
        // are never decoded.
        if (!TextUtils.isEmpty(service.getCreativeCategory())) {
            // 有创意标签
            return scoreCategory(service.getCreativeCategory());
        }

        if (TextUtils.isEmpty(service.getTags())) {
            Logger.warn(TAG, "content: %s pps tags is empty", service.getContentId());
            return INVALID_SCORE;
        }

        // The tags string is decoded by MessageUtils and then parsed into PpsTagsBean; an empty
        // Optional means the parse failed.
        Optional<PpsTagsBean> tagsJsonOpt =
            JsonUtils.jsonToBean(MessageUtils.decodeTags(service.getTags()), PpsTagsBean.class);
        if (!tagsJsonOpt.isPresent()) {
            Logger.warn(TAG, "content: %s tagsJsonOpt is error", service.getContentId());
            return INVALID_SCORE;
        }

        PpsTagsBean tags = tagsJsonOpt.get();
        if (tags.getCreativeCategory() == null || tags.getCreativeCategory().isEmpty()) {
            Logger.warn(TAG, "content: %s category is empty", service.getContentId());
            return INVALID_SCORE;
        }

        List<String> categories = tags.getCreativeCategory().stream()
            .map(PpsTagsBean.TagCategory::getCategory)
            .collect(Collectors.toList());
        if (categories.size() <= 0) {
            // 没有标签的广告模型预测返回-1
            Logger.warn(TAG, "content: %s category size is invalid", service.getContentId());
            return INVALID_SCORE;
        }

        // Only the first creative category is scored, even when the tags list several.
        return scoreCategory(categories.get(0));
    }
}
