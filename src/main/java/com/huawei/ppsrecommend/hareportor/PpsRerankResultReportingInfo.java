/*
 * Holds one PPS rerank result record and reports it to HA under the PPS_RERANK_RESULT_EVENT code,
 * serialized by JsonUtils.beanToJson using the @SerializedName keys. A caller builds an instance
 * through the Lombok newBuilder and then calls reportFailResult or reportSuccessResult. Each of
 * these overwrites timing and count fields on the same object before sending it, so fields neither
 * method touches keep their builder values. The nested builder classes describe profile-match,
 * intent-match and model-score details as separate value objects.
 */
package com.huawei.ppsrecommend.hareportor;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.ppsrecommend.common.SortAdsPayload;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

public class PpsRerankResultReportingInfo {
    private static final String TAG = "PpsRerankResultReportingInfo";
    /**
     * Failure reports write this "0" string as the delay and as every count.
     */
    private static final String ZERO_VALUE = "0";
    /**
     * Joins per-ad values, so an index in one joined string matches the same index in the others.
     */
    private static final String SEPARATOR = ",";

    /**
     * Every field is a String, so numbers such as counts and delays are sent as JSON strings.
     */
    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("delay")
    private String delay;

    @SerializedName("mediaPkgName")
    private String mediaPkgName;

    @SerializedName("adsCount")
    private String adsCount;

    @SerializedName("adsCreative")
    private String adsCreative;

    @SerializedName("adsReturn")
    private String adsReturn;

    @SerializedName("adsTags")
    private String adsTags;

    @SerializedName("upMatchInfo")
    private String upMatchInfo;

    @SerializedName("adsIntentReturn")
    private String adsIntentReturn;

    @SerializedName("intentMatchCount")
    private String intentMatchCount;

    @SerializedName("intentMatchInfo")
    private String intentMatchInfo;

    @SerializedName("contentIdList")
    private String contentIdList;

    @SerializedName("modelScoreList")
    private String modelScoreList;

    @SerializedName("returnCode")
    private String returnCode;

    /**
     * Lombok generates a static newBuilder() whose build() calls this constructor. Any field not
     * set on the builder stays null until a report method fills it.
     */
    @Builder(builderMethodName = "newBuilder")
    PpsRerankResultReportingInfo(
            String timestamp, String delay, String mediaPkgName, String adsCount,
            String adsCreative, String adsReturn, String adsTags, String upMatchInfo,
            String adsIntentReturn, String intentMatchCount, String intentMatchInfo,
            String contentIdList, String modelScoreList, String returnCode) {
        this.timestamp = timestamp;
        this.delay = delay;
        this.mediaPkgName = mediaPkgName;
        this.adsCount = adsCount;
        this.adsCreative = adsCreative;
        this.adsReturn = adsReturn;
        this.adsTags = adsTags;
        this.upMatchInfo = upMatchInfo;
        this.adsIntentReturn = adsIntentReturn;
        this.intentMatchCount = intentMatchCount;
        this.intentMatchInfo = intentMatchInfo;
        this.contentIdList = contentIdList;
        this.modelScoreList = modelScoreList;
        this.returnCode = returnCode;
    }

    /**
     * 上报失败结果
     *
     * @param errorCode 错误码
     */
    public void reportFailResult(String errorCode) {
        // A failure gets the current time as its timestamp, while the delay is forced to zero
        // instead of being measured.
        this.timestamp = String.valueOf(System.currentTimeMillis());
        this.delay = ZERO_VALUE;
        this.returnCode = errorCode;
        // Only these count fields are zeroed. mediaPkgName, upMatchInfo, intentMatchInfo,
        // contentIdList and modelScoreList keep whatever the builder set.
        this.adsCount = ZERO_VALUE;
        this.adsCreative = ZERO_VALUE;
        this.adsTags = ZERO_VALUE;
        this.adsReturn = ZERO_VALUE;
        this.adsIntentReturn = ZERO_VALUE;
        this.intentMatchCount = ZERO_VALUE;
        Logger.info(TAG, "reportFailResult to HA.");
        HaReportHelper.getInstance()
                .reportHaInfo(HaEvent.PPS_RERANK_RESULT_EVENT.getCode(), JsonUtils.beanToJson(this));
    }

    /**
     * String.valueOf turns a null package name into the text "null" rather than throwing.
     */
    private static String mediaPackageOf(SortAdsPayload.Service service) {
        return String.valueOf(service.getMediaPackageName());
    }

    private static String scoreOf(SortAdsPayload.Service it) {
        return String.valueOf(it.getScore());
    }

    private static String intentScoreOf(SortAdsPayload.Service it) {
        return String.valueOf(it.getIntentScore());
    }

    /**
     * 返回广告列表后，上报成功结果
     *
     * @param services 广告列表
     * @param startRerankTime 开始处理广告列表的时间
     */
    public void reportSuccessResult(List<SortAdsPayload.Service> services, long startRerankTime) {
        // With a null list nothing is reported and the instance stays unchanged.
        if (services == null) {
            Logger.warn(TAG, "services is null");
            return;
        }

        this.timestamp = String.valueOf(System.currentTimeMillis());
        // The clock is read again here. For example, a startRerankTime of 1000 and a current time
        // of 1250 give a delay of "250".
        this.delay = String.valueOf(System.currentTimeMillis() - startRerankTime);
        // Services with packages a and b give "a,b" and an adsCount of "2". An empty list gives ""
        // and an adsCount of "0".
        this.mediaPkgName = services.stream().map(it -> mediaPackageOf(it)).collect(Collectors.joining(SEPARATOR));
        this.adsCount = String.valueOf(services.size());
        // Scores and intent scores are joined in the same list order as mediaPkgName, so position
        // i in each string refers to the same ad.
        this.adsReturn = services.stream().map(it -> scoreOf(it)).collect(Collectors.joining(SEPARATOR));
        this.adsIntentReturn = services.stream().map(it -> intentScoreOf(it)).collect(Collectors.joining(SEPARATOR));
        Logger.info(TAG, "reportSuccessResult to HA.");

        //  上报
        HaReportHelper.getInstance()
                .reportHaInfo(HaEvent.PPS_RERANK_RESULT_EVENT.getCode(), JsonUtils.beanToJson(this));
    }

    /**
     *  创意匹配的UP个数信息
     */
    @Getter
    @Builder
    public static class UpMatchInfo {
        private String userProfileTagsNum;
        private String adsCreativeNum;
        private String upMatchCategoryList;
    }

    /**
     *  创意匹配的意图UP信息
     */
    @Builder
    public static class IntentMatchInfo {
        /**
         * This class has a builder but no getters, so its values are only reachable through
         * serialization.
         */
        @SerializedName("category")
        private String category;

        @SerializedName("intentId")
        private String intentId;
    }

    /**
     *  模型评分信息
     */
    @Getter
    @Builder
    public static class ModelInfo {
        /**
         * Pairs one content id with the model score it received, both kept as strings.
         */
        @SerializedName("contentId")
        private String contentId;

        @SerializedName("modelScore")
        private String modelScore;
    }
}
