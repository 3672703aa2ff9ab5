/*
 * Scores a batch of ad services from a sort request and builds the response. rerank checks the
 * message, the privacy switch and the personalization switch, then parses the services. rerankAll
 * gives each service three scores: a tag relevance score, an intent score and a model score. The
 * relevance score measures user-profile similarity to the creative's category and labels, and is
 * halved when the age or gender targets miss. The shared config field controls label scoring, the
 * intent top-K and the daily request cap; init loads it and setConfig replaces it.
 * rejectIfOverLimit applies the cap separately, keeping a per-day counter in the key-value store.
 */
package com.huawei.ppsrecommend;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.bean.FusedContentData;
import com.huawei.bean.FusedMessage;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.ppsrecommend.common.AdsReportInfo;
import com.huawei.ppsrecommend.common.PpsSubcategory;
import com.huawei.ppsrecommend.common.SortAdsPayload;
import com.huawei.ppsrecommend.config.PpsAdsConfig;
import com.huawei.ppsrecommend.config.RefreshPpsLocalRec;
import com.huawei.ppsrecommend.data.PpsTagsBean;
import com.huawei.ppsrecommend.data.PpsTargetsBean;
import com.huawei.ppsrecommend.data.TagSimilarityBean;
import com.huawei.ppsrecommend.data.UpLabelValue;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;
import com.huawei.ppsrecommend.database.UpLabelValueDao;
import com.huawei.ppsrecommend.hareportor.PpsRerankReporterManager;
import com.huawei.ppsrecommend.hareportor.PpsRerankResultReportingInfo;
import com.huawei.ppsrecommend.rerank.RerankByIntent;
import com.huawei.ppsrecommend.rerank.RerankByModel;
import com.huawei.ppsrecommend.up.UpLabelSchema;
import com.huawei.ppsrecommend.up.UpPpsFreqLevel;
import com.huawei.ppsrecommend.utils.MessageUtils;
import com.huawei.schedule.data.RequestEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * PPS排序主处理类
 *
 */
public class PpsRerankModule {
    private static final String TAG = "PpsRerankModule";

    /**
     * Separator for the comma-joined report fields, and for splitting the comma-separated age
     * lists in matchesTargets.
     */
    private static final String SEPARATOR = ",";

    /**
     * 标签默认值
     */
    private static final String DEFAULT_TAG_VALUE = "0";

    /**
     * 延迟加载云端下发的信封event
     */
    private static final String DELAY_LOAD_EVENT = "delayLoadPpsLocalRecEvent";

    /**
     * 延迟加载云端信封的时间间隔， 单位毫秒
     */
    private static final int DELAY_LOAD_INTERVAL_MS = 1000 * 60 * 6;

    /**
     * 低于广告得分最低门限
     */
    private static final float INVALID_SCORE = -1F;

    /**
     * 创意类型为0的分数
     */
    private static final float ZERO_SCORE = 0F;

    /**
     * Header name that isInvalidMessage requires, and under which every response, success or
     * error, is built.
     */
    private static final String SORT_SERVICES_KEY = "SortServices";

    private static final String SERVICE_KEY = "Service";

    /**
     * Result codes placed in the response; each early exit in rerank also reports its code as the
     * failure message.
     */
    private static final int CODE_OK = 0;

    private static final int CODE_ERROR = -1;

    private static final int CODE_PRIVACY_OFF = -1001;

    private static final int CODE_PERSONALIZATION_OFF = -1002;

    private static final int CODE_FREQUENCY_LIMITED = -1004;

    /**
     * These two keys hold the time of the last counted request and the count for that day;
     * shouldLimitRequest always writes them as a pair.
     */
    private static final String LAST_REQ_TIME_KEY = "lastPpsRerankReqTime";

    private static final String LAST_REQ_FREQ_NUM_KEY = "lastPpsRerankReqFreqNum";

    private static final String ONE_STRING = "1";

    /**
     * Maps a user-profile frequency level string to its priority score; any level other than the
     * six put below scores 0 in both scoring methods.
     */
    private static final Map<String, Float> LEVEL_PRIORITY_MAP = new HashMap<>();

    static {
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.P1.getLevel(), UpPpsFreqLevel.P1.getPriority());
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.P2.getLevel(), UpPpsFreqLevel.P2.getPriority());
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.P3.getLevel(), UpPpsFreqLevel.P3.getPriority());
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.P4.getLevel(), UpPpsFreqLevel.P4.getPriority());
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.P5.getLevel(), UpPpsFreqLevel.P5.getPriority());
        LEVEL_PRIORITY_MAP.put(UpPpsFreqLevel.PE.getLevel(), UpPpsFreqLevel.PE.getPriority());
    }

    /**
     * pps重排配置信息
     */
    private PpsAdsConfig config = new PpsAdsConfig();

    /**
     * rerankServices
     *
     * @param request request
     * @param services services
     * @return rerankServices
     */
    private Map<String, Object> rerankServices(
        FusedMessage request, List<SortAdsPayload.Service> services) {
        // begin is also passed to rerankAll, so the result report measures from the same start as
        // the debug log.
        long begin = System.currentTimeMillis();
        // Gets one entry per service during scoring and is sent to CA after the response is built.
        List<AdsReportInfo> adsReportInfos = new ArrayList<>();
        // 拼装返回参数
        Map<String, Object> resp = MessageUtils.buildResponse(
            request, SORT_SERVICES_KEY, buildServicesResponse(
                MessageUtils.toRespServices(rerankAll(services, adsReportInfos, begin)),
                CODE_OK));
        long end = System.currentTimeMillis();
        Logger.debug(TAG, "pps rerank total time is:%s", end - begin);
        PpsRerankReporterManager.reportTraceToCa(request, adsReportInfos);
        return resp;
    }

    /**
     * errorResponse
     *
     * @param errorCode errorCode
     * @param request request
     * @return Map<String, Object>
     */
    static Map<String, Object> errorResponse(int errorCode, FusedMessage request) {
        // Passes null instead of a services map, unlike buildServicesResponse, so error responses
        // carry the code without a service list.
        return MessageUtils
            .buildResponse(request, SORT_SERVICES_KEY, MessageUtils.withResultCode(null, errorCode));
    }

    /**
     * 是否为空列表或者包含默认标签
     *
     * @param listA listA
     * @param listB listB
     * @return 是否匹配
     */
    private static boolean isTagMatched(List<String> listA, List<String> listB) {
        // An ad-side list that is empty or holds the wildcard "0" matches any user. Otherwise the
        // user list must share a value: ad ages [2,3] with user [3] match, ad [2] with user [3]
        // does not. An empty user list never matches a non-wildcard ad list.
        if (isEmptyList(listA) || listA.contains(DEFAULT_TAG_VALUE)) {
            return true;
        }
        if (isEmptyList(listB)) {
            return false;
        }

        return CollectionUtils.containsAny(listA, listB);
    }

    /**
     * 广告性别为空或与用户性别相同时返回true
     *
     * @param serviceGender serviceGender
     * @param userGender userGender
     * @return 是否匹配
     */
    private static boolean isEqualOrNull(String serviceGender, String userGender) {
        // A null ad gender means no restriction; a non-null one fails when the user gender is
        // null.
        return serviceGender == null || serviceGender.equals(userGender);
    }

    /**
     * 判断列表是否为空
     *
     * @param strings strings
     * @return 为空
     */
    private static boolean isEmptyList(List<String> strings) {
        return strings == null || strings.isEmpty();
    }

    /**
     * 对一条广告进行重排打分
     *
     * @param service 广告信息
     * @param freqLevelList freqLevelList
     * @param creativeTypes creativeTypes
     * @param adsReportInfos adsReportInfos
     * @return 分数
     */
    private float scoreService(
        SortAdsPayload.Service service, List<String> freqLevelList, List<String> creativeTypes,
        List<AdsReportInfo> adsReportInfos) {
        // The report entry is added before any check, with relate score "-1.0", so each service
        // gets exactly one entry even when scoring stops early.
        AdsReportInfo reportInfo = AdsReportInfo.fromService(service);
        reportInfo.setRelateScore(String.valueOf(INVALID_SCORE));
        adsReportInfos.add(reportInfo);
        // Each exit path appends one value to creativeTypes and one to freqLevelList, the latter
        // directly or through scoreCreative. This keeps both lists aligned with the services, so
        // the comma-joined report fields line up; "0" marks a service that could not be scored.
        if (StringUtils.isEmpty(service.getTags())) {
            Logger.warn(TAG, "content: %s pps tags is empty", service.getContentId());
            creativeTypes.add(DEFAULT_TAG_VALUE);
            freqLevelList.add(DEFAULT_TAG_VALUE);
            return INVALID_SCORE;
        }
        Optional<PpsTagsBean> tagsJsonOpt = JsonUtils
            .jsonToBean(MessageUtils.decodeTags(service.getTags()), PpsTagsBean.class);
        if (!tagsJsonOpt.isPresent()) {
            Logger.warn(TAG, "content: %s tagsJsonOpt is error", service.getContentId());
            creativeTypes.add(DEFAULT_TAG_VALUE);
            freqLevelList.add(DEFAULT_TAG_VALUE);
            return INVALID_SCORE;
        }
        PpsTagsBean tagsBean = tagsJsonOpt.get();
        if (tagsBean.getCreativeLabels() == null || tagsBean.getCreativeLabels().isEmpty()
            || tagsBean.getCreativeCategory() == null || tagsBean.getCreativeCategory()
            .isEmpty()) {
            Logger.warn(TAG, "content: %s labels or category is empty", service.getContentId());
            creativeTypes.add(DEFAULT_TAG_VALUE);
            freqLevelList.add(DEFAULT_TAG_VALUE);
            return INVALID_SCORE;
        }
        List<String> categories = tagsBean.getCreativeCategory().stream()
            .map(PpsTagsBean.TagCategory::getCategory).collect(Collectors.toList());
        // 上报给CA的为一级分类和标签的长度和
        List<String> labels = tagsBean.getCreativeLabels().stream().map(PpsTagsBean.TagLabel::getLabel)
            .collect(Collectors.toList());
        // The reported creative count is categories plus labels; one category and three labels
        // give "4".
        creativeTypes.add(String.valueOf(categories.size() + labels.size()));
        if (labels.size() <= 0 || categories.size() <= 0) {
            Logger.warn(TAG, "content: %s label or category size is invalid", service.getContentId());
            freqLevelList.add(DEFAULT_TAG_VALUE);
            return INVALID_SCORE;
        }
        return scoreCreative(service, freqLevelList, labels, categories, reportInfo);
    }

    /**
     * scoreSubcategory
     *
     * @param pairs pairs
     * @param reportInfo reportInfo
     * @param subcategory subcategory
     * @return float
     */
    private static float scoreSubcategory(
        List<TagSimilarityBean> pairs, AdsReportInfo reportInfo, String subcategory) {
        // The score is the highest value among pairs whose profile label is stored, not their sum.
        // Pairs with no stored profile value are skipped and leave no report entry.
        float score = 0F;
        List<PpsSubcategory.UpLabelInfo> upLabelInfos = new ArrayList<>();
        PpsSubcategory subs = PpsSubcategory.builder().creativeLabel(subcategory).upLabelInfo(upLabelInfos).build();
        // Relies on scoreCreative having already set a modifiable creative-label list on
        // reportInfo.
        reportInfo.getCreativeLabels().add(subs);
        for (TagSimilarityBean pair : pairs) {
            Optional<UpLabelValue> upOne = UpLabelValueDao.findByLearningKey(pair.getUpLabel());

            if (!upOne.isPresent()) {
                continue;
            }

            PpsSubcategory.UpLabelInfo info =
                PpsSubcategory.UpLabelInfo.builder().build();
            upLabelInfos.add(info);
            UpLabelValue upLabelValue = upOne.get();
            String schema = pair.getSchema();
            // getSchema() is dereferenced directly, so each pair needs a non-null schema. Schema
            // ONE scores a single level, while SEVENTEEN and TWENTY_FIVE use the weighted level
            // history. Any other schema adds nothing but still gets a report entry with no name.
            if (schema.equals(UpLabelSchema.ONE.getSchema())) {
                score = Math.max(scoreByPriorityLevel(upLabelValue), score);
                info.setUpLabelName(upLabelValue.getLearningKey());
            } else if (schema.equals(UpLabelSchema.SEVENTEEN.getSchema())) {
                score = Math.max(scoreByWeightedLevels(upLabelValue), score);
                info.setUpLabelName(upLabelValue.getLearningKey());
            } else if (schema.equals(UpLabelSchema.TWENTY_FIVE.getSchema())) {
                score = Math.max(scoreByWeightedLevels(upLabelValue), score);
                info.setLearningKey(upLabelValue.getLearningKey());
            } else {
                Logger.debug(TAG, "schema " + schema + " out of scope.");
            }
            String levelsString = upLabelValue.toLevelString();
            info.setValue(levelsString);
            // The similarity field records the running maximum up to this pair, not this pair's
            // own score.
            info.setSimilarity(score);
        }
        return score;
    }

    /**
     * scoreByPriorityLevel
     *
     * @param upLabelValue upLabelValue
     * @return float
     */
    private static float scoreByPriorityLevel(UpLabelValue upLabelValue) {
        // An empty or unknown level scores 0; any other level scores its priority from
        // LEVEL_PRIORITY_MAP.
        String level = upLabelValue.getLevel();
        if (TextUtils.isEmpty(level)) {
            return ZERO_SCORE;
        }
        return LEVEL_PRIORITY_MAP.getOrDefault(level, ZERO_SCORE);
    }

    /**
     * scoreByWeightedLevels
     *
     * @param upLabelValue upLabelValue
     * @return float
     */
    private static float scoreByWeightedLevels(UpLabelValue upLabelValue) {
        // The weights 0.4, 0.3, 0.2 and 0.1 for the 1, 3, 7 and 30 day levels sum to 1, so the
        // result never exceeds the largest priority; missing or unknown levels add 0. For example,
        // if the 1 and 7 day levels both have priority p and the others are unknown, the result is
        // 0.6p.
        return LEVEL_PRIORITY_MAP
            .getOrDefault(upLabelValue.getLevel1days(), ZERO_SCORE) * 0.4F
            + LEVEL_PRIORITY_MAP.getOrDefault(upLabelValue.getLevel3days(), ZERO_SCORE) * 0.3F
            + LEVEL_PRIORITY_MAP.getOrDefault(upLabelValue.getLevel7days(), ZERO_SCORE) * 0.2F
            + LEVEL_PRIORITY_MAP.getOrDefault(upLabelValue.getLevel30days(), ZERO_SCORE) * 0.1F;
    }

    /**
     * Adds the first category's similarity times 0.7 to each label's similarity times 0.3. Labels
     * are summed, so several matching labels can outweigh the category term. For example, category
     * 0.8 and two labels at 0.5 give 0.56 + 0.15 + 0.15 = 0.86, halved to 0.43 on a target miss.
     * Only categories.get(0) is used.
     */
    private float scoreCreative(
        SortAdsPayload.Service service, List<String> freqLevelList,
        List<String> labels, List<String> categories, AdsReportInfo reportInfo) {
        // 打分
        float score = 0F;
        String category = categories.get(0);
        // Stored on the service so scoreAndCollect can report the category when the score is
        // positive.
        service.setCreativeCategory(category);
        List<TagSimilarityBean> coarse = new ArrayList<>(
            PpsTagsSimilarityDao.querySimilarityByTag(category));
        List<AdsReportInfo.PpsCategory> ppsCategories = new ArrayList<>();
        List<PpsSubcategory> ppsSubcategories = new ArrayList<>();
        // Both report lists must be set before scoreSubcategory runs, since it appends to the
        // label list.
        reportInfo.setCreativeCategory(ppsCategories);
        reportInfo.setCreativeLabels(ppsSubcategories);
        ppsCategories.add(AdsReportInfo.PpsCategory.builder().category(category).build());
        score += scoreSubcategory(coarse, reportInfo, category) * 0.7;
        List<TagSimilarityBean> fine = new ArrayList<>();
        String interactionType = service.getInteractionType();
        // Labels are scored only when the config does not class this interaction type as coarse;
        // otherwise only the category term counts.
        boolean isCoarse = !config.isCoarseInteractionType(interactionType);
        if (isCoarse) {
            for (String label : labels) {
                List<TagSimilarityBean> similarityByTag = PpsTagsSimilarityDao
                    .querySimilarityByTag(label);
                fine.addAll(similarityByTag);
                score += scoreSubcategory(similarityByTag, reportInfo, label) * 0.3;
            }
        }
        // Records the number of similarity pairs found, category plus labels, as this service's
        // tag count.
        freqLevelList.add(String.valueOf(coarse.size() + fine.size()));
        // A target mismatch halves the score rather than dropping the service.
        if (!matchesTargets(service, reportInfo)) {
            score *= 0.5;
        }
        reportInfo.setRelateScore(String.valueOf(score));
        Logger.info(TAG,
            "contentId: %s, score: %f, coarse size: %d, fine size: %d, interactionType: %s, isCoarse: %b",
            service.getContentId(), score, coarse.size(), fine.size(), interactionType, isCoarse);
        return score;
    }

    /**
     * buildServicesResponse
     *
     * @param services services
     * @param code code
     * @return Map<String, Object>
     */
    private Map<String, Object> buildServicesResponse(List<SortAdsPayload.RespService> services, int code) {
        // Puts the scored services under "services" and attaches the result code.
        Map<String, Object> respParams = new HashMap<>();
        respParams.put("services", services);
        return MessageUtils.withResultCode(respParams, code);
    }

    /**
     * Keeps the current config when none is delivered. A delivered config is swapped for the
     * locally stored one when it does not satisfy the local version.
     */
    private void refreshConfig() {
        Optional<PpsAdsConfig> optional = RefreshPpsLocalRec.getPpsAdsConfig();
        if (optional.isPresent()) {
            config = optional.get();
            Optional<PpsAdsConfig> localOptional = PpsAdsConfig.queryPpsAdsConfig();
            if (localOptional.isPresent() && !config.isSatisfyVersion(localOptional.get().getVersion())) {
                Logger.info(TAG, "use localPpsAdsConfig");
                config = localOptional.get();
            }
        }
    }

    private static boolean isPrivacyOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_privacy_on");
    }

    /**
     * A per-day counter that allows and resets the count to 1 on the first request ever, the first
     * request of a new day, or unreadable stored values. On the same day, a count below the limit
     * is incremented and allowed; otherwise the request is rejected and nothing is written. With a
     * limit of 3 the count goes 1, 2, 3, and the fourth request that day is rejected.
     */
    private boolean shouldLimitRequest() {
        String lastPpsReqTime = DecisionflowKeyValueHelper.query(LAST_REQ_TIME_KEY);
        if (TextUtils.isEmpty(lastPpsReqTime)) {
            Logger.info(TAG, "lastPpsReqTime is empty");
            DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_TIME_KEY, String.valueOf(System.currentTimeMillis()));
            DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_FREQ_NUM_KEY, ONE_STRING);
            return false;
        }
        String freqNumString = DecisionflowKeyValueHelper.query(LAST_REQ_FREQ_NUM_KEY);
        try {
            long lastReqTime = Long.parseLong(lastPpsReqTime);
            // A missing stored count makes parseInt throw NumberFormatException, which falls
            // through to the reset below.
            int freqNum = Integer.parseInt(freqNumString);
            long currentTime = System.currentTimeMillis();
            // On a different day the code leaves the try block and resets the counter below.
            if (TimeUtil.isSameDay(lastReqTime, currentTime)) {
                if (freqNum < config.getFrequencyControlNum()) {
                    DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_TIME_KEY, String.valueOf(currentTime));
                    DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_FREQ_NUM_KEY, String.valueOf(freqNum + 1));
                    return false;
                } else {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "paser pps req freq num error");
        }
        DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        DecisionflowKeyValueHelper.insertOrUpdate(LAST_REQ_FREQ_NUM_KEY, ONE_STRING);
        return false;
    }

    /**
     * Requires a valid session, a SortServices/Service header and a valid payload in the content
     * data.
     */
    private boolean isInvalidMessage(FusedMessage message) {
        return !MessageUtils.isSessionValid(message.getSession())
                || !MessageUtils.verifyHeader(message.getContent().getContentData(), SORT_SERVICES_KEY,
                    SERVICE_KEY)
                || !MessageUtils.verifyPayload(message.getContent().getContentData());
    }

    private static boolean isPersonalizationOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_personalized_recommendation_on");
    }

    /**
     * 判断画像标签是否与用户的年龄/性别标签匹配
     *
     * @param service service
     * @param reportInfo reportInfo
     * @return boolean
     */
    private static boolean matchesTargets(SortAdsPayload.Service service, AdsReportInfo reportInfo) {
        // Unparsable or absent targets mean no restriction. Otherwise the ad's comma-separated
        // forecast ages must match the user's stored age levels, and the ad gender must equal the
        // user's stored gender level.
        Optional<PpsTargetsBean> targetsOpt =
            JsonUtils.jsonToBean(service.getTargets(), PpsTargetsBean.class);
        PpsTargetsBean targets = null;
        if (targetsOpt.isPresent()) {
            targets = targetsOpt.get();
            reportInfo.setTargets(targets);
        }
        if (targets == null) {
            return true;
        }
        String gender = targets.getGender();
        List<String> forecastAge = splitToList(targets.getForecastAge());
        Optional<UpLabelValue> genderValue =
            UpLabelValueDao.findByLearningKey("gendernewdev_wisedata");
        String realGender = genderValue.isPresent() ? genderValue.get().getLevel() : null;
        Optional<UpLabelValue> forecastAgeValue =
            UpLabelValueDao.findByLearningKey("forecastagedev_wisedata");
        String realAge = forecastAgeValue.isPresent() ? forecastAgeValue.get().getLevel() : null;
        List<String> realAges = splitToList(realAge);
        return isTagMatched(forecastAge, realAges) && isEqualOrNull(gender, realGender);
    }

    /**
     * Each scorer runs after the previous score is stored on the service, so the model scorer sees
     * the relevance and intent scores already set.
     */
    private void scoreAndCollect(
        List<String> creativeFreqLevels, List<String> creativeTypes,
        List<AdsReportInfo> adsReportInfos, RerankByIntent rerankByIntent,
        RerankByModel rerankByModel, List<String> upMatchCategory,
        List<PpsRerankResultReportingInfo.IntentMatchInfo> intentMatchInfos,
        List<PpsRerankResultReportingInfo.ModelInfo> modelInfos, SortAdsPayload.Service service) {
        service.setScore(scoreService(service, creativeFreqLevels, creativeTypes, adsReportInfos));
        service.setIntentScore(rerankByIntent.scoreService(service));
        service.setMergedScore(rerankByModel.scoreService(service));
        // Only positively scored services contribute their category; failed services score -1 and
        // zero similarity adds nothing.
        if (service.getScore() > 0) {
            upMatchCategory.add(service.getCreativeCategory());
        }
        // The intent details are read right after this service is scored, because the shared
        // RerankByIntent instance is called again for the next one.
        if (service.getIntentScore() > 0) {
            intentMatchInfos.add(
                PpsRerankResultReportingInfo.IntentMatchInfo.builder()
                    .category(rerankByIntent.getLastCategory())
                    .intentId(rerankByIntent.getMatchedIntentId()).build());
        }
        // Every service gets a model entry, with a null content id becoming empty and a null score
        // "-1.0". This keeps contentIdList and modelScoreList aligned.
        modelInfos.add(
            PpsRerankResultReportingInfo.ModelInfo.builder()
                .contentId(Optional.ofNullable(rerankByModel.getContentId()).orElse(""))
                .modelScore(Optional.ofNullable(rerankByModel.getScore())
                    .orElse(String.valueOf(INVALID_SCORE)))
                .build());
    }

    /**
     * Null yields an empty list; copying into an ArrayList makes the result modifiable, unlike
     * Arrays.asList alone.
     */
    private static List<String> splitToList(String input) {
        if (input == null) {
            return new ArrayList<>(0);
        }
        return new ArrayList<>(Arrays.asList(input.split(SEPARATOR)));
    }

    /**
     * Scores the services in place and returns the same list without reordering it here. The
     * scorers are created for each call, with the intent top-K taken from the current config.
     */
    private List<SortAdsPayload.Service> rerankAll(
        List<SortAdsPayload.Service> services, List<AdsReportInfo> adsReportInfos, long begin) {
        List<String> creativeFreqLevels = new ArrayList<>();
        List<String> creativeTypes = new ArrayList<>();
        List<String> upMatchCategory = new ArrayList<>();
        List<PpsRerankResultReportingInfo.IntentMatchInfo> intentMatchInfos = new ArrayList<>();
        List<PpsRerankResultReportingInfo.ModelInfo> modelInfos = new ArrayList<>();
        RerankByIntent rerankByIntent = new RerankByIntent(config.getIntentListTopK());
        RerankByModel rerankByModel = new RerankByModel();
        services.forEach(service -> scoreAndCollect(creativeFreqLevels, creativeTypes, adsReportInfos, rerankByIntent, rerankByModel, upMatchCategory, intentMatchInfos, modelInfos, service));
        reportResult(
            services, PpsRerankResultReportingInfo.UpMatchInfo.builder()
                .userProfileTagsNum(String.join(SEPARATOR, creativeFreqLevels))
                .adsCreativeNum(String.join(SEPARATOR, creativeTypes))
                .upMatchCategoryList(String.join(SEPARATOR, upMatchCategory)).build(),
            intentMatchInfos, modelInfos, begin);
        return services;
    }

    /**
     * Builds an empty report that carries only the failure message.
     */
    private void reportError(String errorMsg) {
        PpsRerankResultReportingInfo.newBuilder().build().reportFailResult(errorMsg);
    }

    private void reportResult(
        List<SortAdsPayload.Service> services, PpsRerankResultReportingInfo.UpMatchInfo upMatchInfo,
        List<PpsRerankResultReportingInfo.IntentMatchInfo> intentMatchInfos,
        List<PpsRerankResultReportingInfo.ModelInfo> modelInfos, long begin) {
        // returnCode is fixed at "0", matching CODE_OK used in the response.
        PpsRerankResultReportingInfo.newBuilder()
            .adsCreative(upMatchInfo.getAdsCreativeNum())
            .adsTags(upMatchInfo.getUserProfileTagsNum())
            .upMatchInfo(upMatchInfo.getUpMatchCategoryList())
            .intentMatchCount(String.valueOf(intentMatchInfos.size()))
            .intentMatchInfo(JsonUtils.beanToJson(intentMatchInfos))
            .contentIdList(
                modelInfos.stream().map(PpsRerankResultReportingInfo.ModelInfo::getContentId)
                    .collect(Collectors.joining(SEPARATOR)))
            .modelScoreList(
                modelInfos.stream().map(PpsRerankResultReportingInfo.ModelInfo::getModelScore)
                    .collect(Collectors.joining(SEPARATOR))).returnCode(String.valueOf(0))
            .build().reportSuccessResult(services, begin);
    }

    /**
     * 设置配置
     *
     * @param config 配置
     */
    public void setConfig(PpsAdsConfig config) {
        // Replaces the config used by all later scoring, cap checks and switch queries.
        this.config = config;
    }

    /**
     * Pps广告排序
     *
     * @param event event
     * @return Map<String, Object>
     */
    public Map<String, Object> rerank(RequestEvent event) {
        // Checks run in order: message, privacy switch, personalization switch, then a non-empty
        // service list; the first failure returns its code. Only the message check answers with an
        // empty FusedMessage, because no request is available there. The daily cap is not checked
        // here.
        PpsRerankReporterManager.reportEnterPpsRerank();
        Optional<FusedMessage> requestOpt = MessageUtils.getFusedMessage(event.getExtras());
        if (!requestOpt.isPresent() || isInvalidMessage(requestOpt.get())) {
            Logger.error(TAG, "request message error.");
            reportError(String.valueOf(CODE_ERROR));
            return errorResponse(CODE_ERROR, FusedMessage.builder().build());
        }
        FusedMessage request = requestOpt.get();
        if (!isPrivacyOn()) {
            reportError(String.valueOf(CODE_PRIVACY_OFF));
            return errorResponse(CODE_PRIVACY_OFF, request);
        }
        if (!isPersonalizationOn()) {
            reportError(String.valueOf(CODE_PERSONALIZATION_OFF));
            return errorResponse(CODE_PERSONALIZATION_OFF, requestOpt.get());
        }
        // Services are read from the "services" entry of the first content data's payload.
        List<SortAdsPayload.Service> services = JsonUtils.fromJsonArray(
            ((FusedContentData) request.getContent().getContentData().get(0)).getPayload().get("services"),
            SortAdsPayload.Service.class);
        if (services.isEmpty()) {
            Logger.warn(TAG, "pps ads rerank adsPayloadList is empty!");
            reportError(String.valueOf(CODE_ERROR));
            return errorResponse(CODE_ERROR, request);
        }
        return rerankServices(request, services);
    }

    /**
     * 初始化配置
     */
    public void init() {
        // Until this runs or setConfig is called, the default PpsAdsConfig is in use.
        Logger.debug(TAG, "init");
        // 初始化重排配置
        refreshConfig();
        // 延迟6分钟加载云端下发的本地信封
        MessageUtils.scheduleDelayedEvent(DELAY_LOAD_EVENT, DELAY_LOAD_INTERVAL_MS);
    }

    /**
     * 重排开关是否关闭
     *
     * @return boolean
     */
    public boolean isRerankDisabled() {
        // Reflects whatever config refreshConfig or setConfig last set.
        return config.isSwitchOff();
    }

    /**
     * rejectIfOverLimit
     *
     * @param event event
     * @return boolean
     */
    public boolean rejectIfOverLimit(RequestEvent event) {
        // An allowed call counts toward the daily cap. Over the cap, the error response is posted
        // on the event itself and true tells the caller to stop.
        if (shouldLimitRequest()) {
            event.hasPosted(errorResponse(CODE_FREQUENCY_LIMITED, FusedMessage.builder().build()));
            return true;
        }
        return false;
    }
}
