package com.huawei.recommendsystem.hareportor;

import com.google.gson.annotations.SerializedName;
import com.huawei.bean.FusedMessage;
import com.huawei.bean.FusedSession;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.CardInfo;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RankCollectionHelper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Data class to be recorded for recall module
 */
public class RecallReportRecord {
    /**
     * Tag written to every warning from this class; log filters match on this string rather than
     * on the class name.
     */
    private static final String LOG_TAG = "RecallServiceReportBean";

    /**
     * Each SerializedName value is the key in the reported JSON. A field can be renamed freely,
     * but changing an annotation value changes what the report consumer receives.
     */
    @SerializedName("serviceInfos")
    private List<ServiceInfo> serviceInfos;

    @SerializedName("cardInfos")
    private List<CardInfo> cardInfos;

    @SerializedName("traceId")
    private String traceId;

    @SerializedName("abTestStrategy")
    private String abTestStrategy;

    /**
     * The count fields carry no "Num" suffix in JSON, so the key here is "hiSearchRoutine".
     */
    @SerializedName("hiSearchRoutine")
    private int hiSearchRoutineNum;

    @SerializedName("routine")
    private int routineNum;

    @SerializedName("mostlyUsed")
    private int mostlyUsedNum;

    @SerializedName("appStatRecord")
    private int appStatRecordNum;

    @SerializedName("recentlyUsed")
    private int recentlyUsedNum;

    @SerializedName("otherServices")
    private int otherServicesNum;

    @SerializedName("hiSearchRoutineService")
    private int hiSearchRoutineServiceNum;

    @SerializedName("recentlyUsedService")
    private int recentlyUsedServiceNum;

    @SerializedName("mostlyUsedService")
    private int mostlyUsedServiceNum;

    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("startTimestamp")
    private long startTimestamp;

    @SerializedName("callbackErrorCode")
    private int callbackErrorCode;

    @SerializedName("delay")
    private long delay;

    @SerializedName("timeoutSources")
    private List<String> timeoutSources;

    /**
     * Package-private so records are made through builder(); every argument is stored as given,
     * with no null checks or copies.
     */
    RecallReportRecord(List<ServiceInfo> serviceInfos, List<CardInfo> cardInfos, String traceId,
                       String abTestStrategy, int hiSearchRoutineNum, int routineNum, int mostlyUsedNum,
                       int appStatRecordNum, int recentlyUsedNum, int otherServicesNum, int hiSearchRoutineServiceNum,
                       int recentlyUsedServiceNum, int mostlyUsedServiceNum, int errorCode, long timestamp,
                       long startTimestamp, int callbackErrorCode, long delay, List<String> timeoutSources) {
        this.serviceInfos = serviceInfos;
        this.cardInfos = cardInfos;
        this.traceId = traceId;
        this.abTestStrategy = abTestStrategy;
        this.hiSearchRoutineNum = hiSearchRoutineNum;
        this.routineNum = routineNum;
        this.mostlyUsedNum = mostlyUsedNum;
        this.appStatRecordNum = appStatRecordNum;
        this.recentlyUsedNum = recentlyUsedNum;
        this.otherServicesNum = otherServicesNum;
        this.hiSearchRoutineServiceNum = hiSearchRoutineServiceNum;
        this.recentlyUsedServiceNum = recentlyUsedServiceNum;
        this.mostlyUsedServiceNum = mostlyUsedServiceNum;
        this.errorCode = errorCode;
        this.timestamp = timestamp;
        this.startTimestamp = startTimestamp;
        this.callbackErrorCode = callbackErrorCode;
        this.delay = delay;
        this.timeoutSources = timeoutSources;
    }

    /**
     * Keeps only the package name and sources, so any other ServiceInfo state is left out of the
     * report.
     */
    private static ServiceInfo copyServiceInfo(ServiceInfo origin) {
        return ServiceInfo.builder()
                .setPackageName(origin.getPackageName())
                .setSources(origin.getSources())
                .build();
    }

    /**
     * The log form keeps the package name and turns each source name into its recall source index.
     */
    private static ServiceInfoForLog toServiceInfoForLog(ServiceInfo serviceInfo) {
        return new ServiceInfoForLog(serviceInfo.getPackageName(), serviceInfo.getSources());
    }

    /**
     * Cards reuse the service log shape, with the bundle name in the "pkg" slot.
     */
    private static ServiceInfoForLog toCardInfoForLog(CardInfo cardInfo) {
        return new ServiceInfoForLog(cardInfo.getBundleName(), cardInfo.getSources());
    }

    /**
     * Initialize a builder
     * @return recall report builder
     */
    public static RecallReportRecordBuilder builder() {
        return new RecallReportRecordBuilder();
    }

    /**
     * Get start timestamp
     * @return timestamp
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Get list of module names which timeout
     * @return timeout sources in a list of string
     */
    public List<String> getTimeoutSources() {
        return timeoutSources;
    }

    /**
     * Get timestamp of data record
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get convey trace id
     * @return trace id
     */
    public String getTraceId() {
        return traceId;
    }

    /**
     * Set inner field abtest strategy id
     * @param abTestStrategy id
     */
    public void setAbTestStrategy(String abTestStrategy) {
        this.abTestStrategy = abTestStrategy;
    }

    /**
     * Set inner field for number of recommendations from app stats
     * @param appStatRecordNum number of recommendations from app stats feature
     */
    public void setAppStatRecordNum(int appStatRecordNum) {
        this.appStatRecordNum = appStatRecordNum;
    }

    /**
     * Set callback error code
     * @param callbackErrorCode error code of callback
     */
    public void setCallbackErrorCode(int callbackErrorCode) {
        this.callbackErrorCode = callbackErrorCode;
    }

    /**
     * Set card info list
     * @param cardInfos recommended card info list
     */
    public void setCardInfos(List<CardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

    /**
     * Set delay of generating recommendation list
     * @param delay delay
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Set error code
     * @param errorCode error code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Set inner field for number of recommendations from hisearch routine
     * @param hiSearchRoutineNum number of recommendations from hisearch routine
     */
    public void setHiSearchRoutineNum(int hiSearchRoutineNum) {
        this.hiSearchRoutineNum = hiSearchRoutineNum;
    }

    /**
     * Set inner field for number of services from hisearch routine
     * @param hiSearchRoutineServiceNum number of services from hisearch routine
     */
    public void setHiSearchRoutineServiceNum(int hiSearchRoutineServiceNum) {
        this.hiSearchRoutineServiceNum = hiSearchRoutineServiceNum;
    }

    /**
     * Set inner field for number of recommendations from mostly-used feature
     * @param mostlyUsedNum number of recommendations from mostly-used feature
     */
    public void setMostlyUsedNum(int mostlyUsedNum) {
        this.mostlyUsedNum = mostlyUsedNum;
    }

    /**
     * Set inner field for number of services from mostly-used feature
     * @param mostlyUsedServiceNum number of services from mostly-used feature
     */
    public void setMostlyUsedServiceNum(int mostlyUsedServiceNum) {
        this.mostlyUsedServiceNum = mostlyUsedServiceNum;
    }

    /**
     * Set inner field for number of other services
     * @param otherServicesNum number of other services
     */
    public void setOtherServicesNum(int otherServicesNum) {
        this.otherServicesNum = otherServicesNum;
    }

    /**
     * Set inner field for number of recommendations from recently-used feature
     * @param recentlyUsedNum number of recommendations from recently-used feature
     */
    public void setRecentlyUsedNum(int recentlyUsedNum) {
        this.recentlyUsedNum = recentlyUsedNum;
    }

    /**
     * Set inner field for number of services from recently-used feature
     * @param recentlyUsedServiceNum number of services from recently-used feature
     */
    public void setRecentlyUsedServiceNum(int recentlyUsedServiceNum) {
        this.recentlyUsedServiceNum = recentlyUsedServiceNum;
    }

    /**
     * Set inner field for number of recommendations from routine feature
     * @param routineNum number of recommendations from routine feature
     */
    public void setRoutineNum(int routineNum) {
        this.routineNum = routineNum;
    }

    /**
     * Set service info list
     * @param serviceInfos recommended service info list
     */
    public void setServiceInfos(List<ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }


    /**
     * Set starting timestamp
     * @param startTimestamp starting timestamp
     */
    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Set list of module names which timeout
     * @param timeoutSources timeout sources in a list of string
     */
    public void setTimeoutSources(List<String> timeoutSources) {
        this.timeoutSources = timeoutSources;
    }

    /**
     * Set timestamp
     * @param timestamp timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Set convey trace id
     * @param traceId trace id
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Fill inner field of service info with given info list
     * @param serviceInfos service info list
     */
    public void fillServiceInfos(List<ServiceInfo> serviceInfos) {
        // A null or empty list leaves any earlier serviceInfos in place instead of clearing it.
        if (CollectionUtils.isEmpty(serviceInfos)) {
            Logger.warn(LOG_TAG, "serviceInfos is empty when build ha services info");
            return;
        }
        // Null entries are dropped and each remaining entry is rebuilt with copyServiceInfo, so
        // the stored list is new and never holds nulls.
        this.serviceInfos = serviceInfos.stream()
                .filter(Objects::nonNull)
                .map(RecallReportRecord::copyServiceInfo)
                .collect(Collectors.toList());
    }

    /**
     * Fill inner field of recall data with given recall collection
     * @param recallCollection recall data
     */
    public void fillRecallData(RecallCollection recallCollection) {
        // A null collection leaves all counts at their earlier values, which are 0 unless a
        // builder or setter set them.
        if (Objects.isNull(recallCollection)) {
            Logger.warn(LOG_TAG, "recallCollection is empty when build ha recall data");
            return;
        }
        // Only these eight counts come from recall data. appStatRecord is among them, but
        // otherServicesNum is set by fillServiceInfosFromRank instead.
        setHiSearchRoutineNum(recallCollection.getCount(RecallDataSource.HI_SEARCH_ROUTINE));
        setRoutineNum(recallCollection.getCount(RecallDataSource.COMBINED_ROUTINE));
        setMostlyUsedNum(recallCollection.getCount(RecallDataSource.MOSTLY_USED));
        setAppStatRecordNum(recallCollection.getCount(RecallDataSource.APP_STAT_RECORD));
        setRecentlyUsedNum(recallCollection.getCount(RecallDataSource.RECENTLY_USED));
        setHiSearchRoutineServiceNum(recallCollection.getCount(RecallDataSource.HI_SEARCH_ROUTINE_SERVICE));
        setRecentlyUsedServiceNum(recallCollection.getCount(RecallDataSource.RECENTLY_USED_SERVICE));
        setMostlyUsedServiceNum(recallCollection.getCount(RecallDataSource.MOSTLY_USED_SERVICE));
    }

    /**
     * Fill recommended card info list with recommended results with rank collection
     * @param rankCollections recommended card info list
     */
    public void fillCardInfos(List<RankCollection> rankCollections) {
        // A null or empty list keeps the earlier cardInfos.
        if (CollectionUtils.isEmpty(rankCollections)) {
            Logger.warn(LOG_TAG, "rankCollections is empty when build ha card info");
            return;
        }
        // Null collections are skipped, so cardInfos can be shorter than the rank list.
        this.cardInfos = rankCollections
                .stream()
                .filter(Objects::nonNull)
                .map(RankCollection::buildCardInfoFromFa)
                .collect(Collectors.toList());
    }

    /**
     * Fill recommended service info list with recommended results with rank collection
     * @param rankCollections recommended service info list
     */
    public void fillServiceInfosFromRank(List<RankCollection> rankCollections) {
        // A null or empty list keeps both the earlier serviceInfos and the earlier
        // otherServicesNum.
        if (CollectionUtils.isEmpty(rankCollections)) {
            Logger.warn(LOG_TAG, "rankCollections is empty when build ha services info");
            return;
        }
        // This replaces anything set by fillServiceInfos, so whichever of the two runs last
        // decides the reported services.
        this.serviceInfos = rankCollections
                .stream()
                .filter(Objects::nonNull)
                .map(RankCollection::buildServiceInfoLite)
                .collect(Collectors.toList());
        // The helper receives the full list, not the null-filtered stream above.
        setOtherServicesNum(RankCollectionHelper.countEmptyCollections(rankCollections));
    }

    /**
     * Fill inner field of traceId with given fusedMessage
     * @param fusedMessage fused message with traceId
     */
    public void fillTraceId(FusedMessage fusedMessage) {
        // A null message, session or trace id all give "", so this never stores null.
        this.setTraceId(Optional.ofNullable(fusedMessage)
                .map(FusedMessage::getSession)
                .map(FusedSession::getTraceId)
                .orElse(""));
    }

    /**
     * Get inner field for abtest strategy id
     * @return abtest strategy id
     */
    public String getAbTestStrategy() {
        return abTestStrategy;
    }

    /**
     * Convert inner field of service infos to json for logging
     * @return json of service infos, or empty string if there are none
     */
    public String toServiceInfosJson() {
        // "" rather than JSON for a null or empty list, so callers can tell that nothing was
        // present.
        if (CollectionUtils.isEmpty(serviceInfos)) {
            return "";
        }
        // Null entries are skipped before conversion, so the JSON array can be shorter than
        // serviceInfos.
        return JsonUtils.beanToJson(serviceInfos.stream()
                .filter(Objects::nonNull)
                .map(RecallReportRecord::toServiceInfoForLog)
                .collect(Collectors.toList()));
    }

    /**
     * Convert inner field of card infos to json for logging
     * @return json of card infos, or empty string if there are none
     */
    public String toCardInfosJson() {
        // Same rule as for services: "" for a null or empty list.
        if (CollectionUtils.isEmpty(cardInfos)) {
            return "";
        }
        // Each card is logged with its bundle name and source indexes.
        return JsonUtils.beanToJson(cardInfos.stream()
                .filter(Objects::nonNull)
                .map(RecallReportRecord::toCardInfoForLog)
                .collect(Collectors.toList()));
    }

    /**
     * Get inner field for app stats records
     * @return app stats records number
     */
    public int getAppStatRecordNum() {
        return appStatRecordNum;
    }

    /**
     * Get inner field for callback error code
     * @return callback error code
     */
    public int getCallbackErrorCode() {
        return callbackErrorCode;
    }

    /**
     * Get inner field for recommended card info list
     * @return recommended card info list
     */
    public List<CardInfo> getCardInfos() {
        return cardInfos;
    }

    /**
     * Get inner field for recommendation generating delay
     * @return delay
     */
    public long getDelay() {
        return delay;
    }

    /**
     * Get inner field for error code
     * @return error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get inner field for hisearch routine records
     * @return hisearch number
     */
    public int getHiSearchRoutineNum() {
        return hiSearchRoutineNum;
    }

    /**
     * Get inner field for hisearch routine service number
     * @return hisearch routine service number
     */
    public int getHiSearchRoutineServiceNum() {
        return hiSearchRoutineServiceNum;
    }

    /**
     * Get inner field for mostly used records number
     * @return mostly used number
     */
    public int getMostlyUsedNum() {
        return mostlyUsedNum;
    }

    /**
     * Get inner field for mostly used service number
     * @return mostly used service number
     */
    public int getMostlyUsedServiceNum() {
        return mostlyUsedServiceNum;
    }

    /**
     * Get inner field for other service number
     * @return other service number
     */
    public int getOtherServicesNum() {
        return otherServicesNum;
    }

    /**
     * Get inner field for recently used records number
     * @return recently used number
     */
    public int getRecentlyUsedNum() {
        return recentlyUsedNum;
    }

    /**
     * Get inner field for recently used service number
     * @return recently used service number
     */
    public int getRecentlyUsedServiceNum() {
        return recentlyUsedServiceNum;
    }

    /**
     * Get inner field for routine records number
     * @return routine number
     */
    public int getRoutineNum() {
        return routineNum;
    }

    /**
     * Get inner field for recommended service info list
     * @return recommended service info list
     */
    public List<ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }


    /**
     * Builder of recall report record
     */
    public static class RecallReportRecordBuilder {
        private List<ServiceInfo> serviceInfos;
        private List<CardInfo> cardInfos;
        private String traceId;
        private String abTestStrategy;
        private int hiSearchRoutineNum;
        private int routineNum;
        private int mostlyUsedNum;
        private int appStatRecordNum;
        private int recentlyUsedNum;
        private int otherServicesNum;
        private int hiSearchRoutineServiceNum;
        private int recentlyUsedServiceNum;
        private int mostlyUsedServiceNum;
        private int errorCode;
        private long timestamp;
        private long startTimestamp;
        private int callbackErrorCode;
        private long delay;
        private List<String> timeoutSources;

        /**
         * Package-private; use RecallReportRecord.builder() to get an instance.
         */
        RecallReportRecordBuilder() {

        }
        /**
         * Set abtest strategy id
         * @param abTestStrategy abtest strategy id
         * @return builder
         */
        public RecallReportRecordBuilder withAbTestStrategy(String abTestStrategy) {
            this.abTestStrategy = abTestStrategy;
            return this;
        }

        /**
         * Set number of app stat records
         * @param appStatRecordNum number of app stat records
         * @return builder
         */
        public RecallReportRecordBuilder withAppStatRecordNum(int appStatRecordNum) {
            this.appStatRecordNum = appStatRecordNum;
            return this;
        }

        /**
         * Build a RecallReportRecord object with inner fields
         * @return RecallReportRecord object
         */
        public RecallReportRecord build() {
            // The arguments must stay in the constructor's parameter order. Many are ints of the
            // same type, so swapping two would compile without error but report the wrong counts.
            return new RecallReportRecord(serviceInfos, cardInfos, traceId, abTestStrategy, hiSearchRoutineNum,
                    routineNum, mostlyUsedNum, appStatRecordNum, recentlyUsedNum, otherServicesNum,
                    hiSearchRoutineServiceNum, recentlyUsedServiceNum, mostlyUsedServiceNum, errorCode,
                    timestamp, startTimestamp, callbackErrorCode, delay, timeoutSources);
        }

        /**
         * Set callback error code
         * @param callbackErrorCode given callback error code
         * @return builder
         */
        public RecallReportRecordBuilder withCallbackErrorCode(int callbackErrorCode) {
            this.callbackErrorCode = callbackErrorCode;
            return this;
        }

        /**
         * Set inner field for card info list
         * @param cardInfos card info list
         * @return builder
         */
        public RecallReportRecordBuilder withCardInfos(List<CardInfo> cardInfos) {
            this.cardInfos = cardInfos;
            return this;
        }

        /**
         * Set delay
         * @param delay delay
         * @return builder
         */
        public RecallReportRecordBuilder withDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Set error code
         * @param errorCode error code
         * @return builder
         */
        public RecallReportRecordBuilder withErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * Set number of hisearch routine record number
         * @param hiSearchRoutineNum number of hisearch routine record number
         * @return builder
         */
        public RecallReportRecordBuilder withHiSearchRoutineNum(int hiSearchRoutineNum) {
            this.hiSearchRoutineNum = hiSearchRoutineNum;
            return this;
        }

        /**
         * Set number of hisearch routine service number
         * @param hiSearchRoutineServiceNum number of hisearch routine service number
         * @return builder
         */
        public RecallReportRecordBuilder withHiSearchRoutineServiceNum(int hiSearchRoutineServiceNum) {
            this.hiSearchRoutineServiceNum = hiSearchRoutineServiceNum;
            return this;
        }

        /**
         * Set number of mostly used record number
         * @param mostlyUsedNum number of mostly used record number
         * @return builder
         */
        public RecallReportRecordBuilder withMostlyUsedNum(int mostlyUsedNum) {
            this.mostlyUsedNum = mostlyUsedNum;
            return this;
        }

        /**
         * Set number of mostly used service number
         * @param mostlyUsedServiceNum number of mostly used service number
         * @return builder
         */
        public RecallReportRecordBuilder withMostlyUsedServiceNum(int mostlyUsedServiceNum) {
            this.mostlyUsedServiceNum = mostlyUsedServiceNum;
            return this;
        }

        /**
         * Set number of other services
         * @param otherServicesNum number of other services
         * @return builder
         */
        public RecallReportRecordBuilder withOtherServicesNum(int otherServicesNum) {
            this.otherServicesNum = otherServicesNum;
            return this;
        }

        /**
         * Set number of recently used records
         * @param recentlyUsedNum number of recently used records
         * @return builder
         */
        public RecallReportRecordBuilder withRecentlyUsedNum(int recentlyUsedNum) {
            this.recentlyUsedNum = recentlyUsedNum;
            return this;
        }

        /**
         * Set number of recently used service number
         * @param recentlyUsedServiceNum number of recently used service number
         * @return builder
         */
        public RecallReportRecordBuilder withRecentlyUsedServiceNum(int recentlyUsedServiceNum) {
            this.recentlyUsedServiceNum = recentlyUsedServiceNum;
            return this;
        }

        /**
         * Set number of routine record number
         * @param routineNum number of routine record number
         * @return builder
         */
        public RecallReportRecordBuilder withRoutineNum(int routineNum) {
            this.routineNum = routineNum;
            return this;
        }

        /**
         * Set service info list
         * @param serviceInfos service info list
         * @return builder
         */
        public RecallReportRecordBuilder withServiceInfos(List<ServiceInfo> serviceInfos) {
            this.serviceInfos = serviceInfos;
            return this;
        }

        /**
         * Set starting timestamp
         * @param startTimestamp starting timestamp
         * @return builder
         */
        public RecallReportRecordBuilder withStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
            return this;
        }

        /**
         * Set list of module names which timeout
         * @param timeoutSources timeout sources in a list of string
         * @return builder
         */
        public RecallReportRecordBuilder withTimeoutSources(List<String> timeoutSources) {
            this.timeoutSources = timeoutSources;
            return this;
        }

        /**
         * Set timestamp
         * @param timestamp timestamp
         * @return builder
         */
        public RecallReportRecordBuilder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Set convey trace id
         * @param traceId trace id
         * @return builder
         */
        public RecallReportRecordBuilder withTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        @Override
        public String toString() {
            // Lists every field, so it must be extended whenever a field is added to the builder.
            return "RecallReportRecord.RecallReportRecordBuilder(serviceInfos=" + this.serviceInfos +
                    ", cardInfos=" + this.cardInfos + ", traceId=" + this.traceId + ", abTestStrategy=" +
                    this.abTestStrategy + ", hiSearchRoutineNum=" + this.hiSearchRoutineNum + ", routineNum=" +
                    this.routineNum + ", mostlyUsedNum=" + this.mostlyUsedNum + ", appStatRecordNum=" +
                    this.appStatRecordNum + ", recentlyUsedNum=" + this.recentlyUsedNum + ", otherServicesNum=" +
                    this.otherServicesNum + ", hiSearchRoutineServiceNum=" + this.hiSearchRoutineServiceNum +
                    ", recentlyUsedServiceNum=" + this.recentlyUsedServiceNum + ", mostlyUsedServiceNum=" +
                    this.mostlyUsedServiceNum + ", errorCode=" + this.errorCode + ", timestamp=" +
                    this.timestamp + ", startTimestamp=" + this.startTimestamp + ", callbackErrorCode=" +
                    this.callbackErrorCode + ", delay=" + this.delay + ", timeoutSources=" + this.timeoutSources + ")";
        }
    }
}
