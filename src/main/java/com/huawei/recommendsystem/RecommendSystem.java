/*
 * Answers query-service requests from the scheduler. execute parses and validates the fused
 * message, checks the privacy and personalized switches and the hot-update switch, then hands off
 * to recommend. recommend takes one of two paths: the native model ranking when all of its
 * conditions hold, or else the module's recall, filter and rank pipeline. Each exit path, success
 * or failure, writes one recall report with its error code and response map. The single instance
 * registers cache suppliers in the container when it is built, and onInit must create the module
 * before execute runs.
 */
package com.huawei.recommendsystem;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.bean.FusedMessage;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.RecEngineNativeApi;
import com.huawei.recengine.utils.RecEngineUtils;
import com.huawei.recommendsystem.config.bean.RecSysIdsResourceParam;
import com.huawei.recommendsystem.database.AppMostlyUsedCache;
import com.huawei.recommendsystem.database.AppStatRecordCache;
import com.huawei.recommendsystem.database.AppUsageCountCache;
import com.huawei.recommendsystem.database.AppUsageHabitualTimeCache;
import com.huawei.recommendsystem.database.AppUsageHabitualWeekDayCache;
import com.huawei.recommendsystem.database.FaMostlyUsedCache;
import com.huawei.recommendsystem.database.GlobalSearchConfigCache;
import com.huawei.recommendsystem.database.InTurnsParamCache;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.hareportor.HaReportManager;
import com.huawei.recommendsystem.hareportor.ModelRankRecallDelayReportBean;
import com.huawei.recommendsystem.hareportor.RecallReportRecord;
import com.huawei.recommendsystem.hareportor.StartInfoReportBean;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.utils.MessageUtils;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Business component that the scheduler starts and stops on demand, and also the executor that
 * runs each accepted event.
 */
public class RecommendSystem extends Component implements Execute {
    private static final String TAG = "RecommendSystem";

    /**
     * Service的category
     */
    private static final String QUERY_SERVICE_CATEGORY = "QueryService";

    /**
     * 结果消息中的serviceName
     */
    private static final String QUERY_SERVICE_NAME = "QueryService";

    /**
     * Service下的intent
     */
    private static final String SERVICE_TYPE = "Service";

    /**
     * 错误原因：入参message错误
     */
    private static final int ERROR_INVALID_MESSAGE = -101;

    /**
     * 错误原因：隐私开关未开启
     */
    private static final int ERROR_PRIVACY_OFF = -102;

    /**
     * 错误原因：个性化开关未开启
     */
    private static final int ERROR_PERSONALIZED_OFF = -103;

    /**
     * 错误原因：统一搜服务开关未开启
     */
    private static final int ERROR_RECSYS_OFF = -104;

    /**
     * 错误原因：不是唤起全局搜
     */
    private static final int ERROR_NOT_SEARCH_APP = -105;

    /**
     * result成功的关键字
     */
    private static final int RESULT_OK = 0;

    /**
     * 结果未投递时记录的错误码
     */
    private static final int NOT_POSTED = -1;

    /**
     * 全局搜的包名
     */
    private static final List<String> SEARCH_APP_IDS = Collections.unmodifiableList(new ArrayList<String>(){
        // Needed because the anonymous ArrayList subclass inherits Serializable.
        private static final long serialVersionUID = -301185567510804612L;
        {
            // The initializer block adds the only allowed sender id, and the unmodifiable wrapper
            // keeps the list fixed for shouldHandle.
            add("com.huawei.search");
        }});

    /**
     * recommendSystem算法模块
     */
    private RecommendSystemModule module;

    /**
     * Closes a request by stamping the error code and end time, with delay = end - start; for
     * example start 1000 and end 1250 give delay 250. If the event says the response was not
     * posted, the callback code becomes NOT_POSTED. Each exit path of execute calls this exactly
     * once.
     */
    private void writeReport(int errorCode, RequestEvent event, Map<String, Object> message, RecallReportRecord recallReportRecord) {
        // 将结果数据上报
        recallReportRecord.setErrorCode(errorCode);
        recallReportRecord.setTimestamp(System.currentTimeMillis());
        recallReportRecord.setDelay(recallReportRecord.getTimestamp() - recallReportRecord.getStartTimestamp());
        if (!event.hasPosted(message)) {
            recallReportRecord.setCallbackErrorCode(NOT_POSTED);
        }
        HaReportManager.reportRecallEvent(JsonUtils.beanToJson(recallReportRecord));
    }

    /**
     * Returns empty, after reporting ERROR_INVALID_MESSAGE, when parsing fails or the name, the
     * QueryService/Service header or the content data check fails. The || chain short-circuits, so
     * get() is reached only after isPresent is true.
     */
    private Optional<FusedMessage> parseMessage(RequestEvent event, RecallReportRecord recallReportRecord) {
        Optional<FusedMessage> optFusedMsg = MessageUtils.parseFusedMessage(event.getExtras());

        if (!optFusedMsg.isPresent()
                || !MessageUtils.isValidMessageName(optFusedMsg.get().getMessageName())
                || !MessageUtils.checkHeader(optFusedMsg.get().getContent().getContentData(), QUERY_SERVICE_CATEGORY, SERVICE_TYPE)
                || !MessageUtils.checkContentData(optFusedMsg.get().getContent().getContentData())) {
            Logger.error(TAG, "request message error.");
            writeReport(ERROR_INVALID_MESSAGE, event,
                    MessageUtils.buildResultResponse(ERROR_INVALID_MESSAGE, optFusedMsg.orElse(null), QUERY_SERVICE_NAME), recallReportRecord);
            return Optional.empty();
        }

        return optFusedMsg;
    }

    private static boolean isPrivacySwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_privacy_on");
    }

    private static boolean isPersonalizedSwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_personalized_recommendation_on");
    }

    /**
     * The privacy switch is checked first and the first switch found off decides the result; with
     * both off, only ERROR_PRIVACY_OFF is reported.
     */
    private boolean checkSwitches(RequestEvent event, RecallReportRecord recallReportRecord, FusedMessage fusedMessage) {
        // 检查隐私开关
        if (!isPrivacySwitchOn()) {
            writeReport(ERROR_PRIVACY_OFF, event, MessageUtils.buildResultResponse(ERROR_PRIVACY_OFF, fusedMessage, QUERY_SERVICE_NAME), recallReportRecord);
            Logger.warn(TAG, "privacy switch is off");
            return false;
        }

        // 检查个性化推荐开关
        if (!isPersonalizedSwitchOn()) {
            writeReport(ERROR_PERSONALIZED_OFF, event, MessageUtils.buildResultResponse(ERROR_PERSONALIZED_OFF, fusedMessage, QUERY_SERVICE_NAME), recallReportRecord);
            Logger.warn(TAG, "personalized switch is off");
            return false;
        }
        return true;
    }

    /**
     * Model ranking needs three things: the model-rank switch on, a device not in the blacklist,
     * and a ready native rank model. Otherwise only the search sender gets the recall/rank
     * pipeline, and any other sender is refused.
     */
    private void recommend(RequestEvent event, RecallReportRecord recallReportRecord, long messageBeginTime, FusedMessage fusedMessage) {
        Map<String, Object> serviceInTailInfos = null;
        // 统一搜召回服务
        // 模型排序开关、推荐引擎开关打开且排序模型已就绪时使用模型排序
        boolean modelRankSwitchOn = RecSysIdsResourceParam.isModelRankSwitchOn();
        boolean recEngineSwitchOn = !RecEngineUtils.isDeviceInBlackList();
        long currentTimestamp = System.currentTimeMillis();
        boolean rankModelReady = RecEngineNativeApi.getInstance().nativeIsRankModelReady();
        Logger.info(TAG, "modelRankSwitchOn = %b, recEngineSwitchOn = %b, rankModelReady = %b",
            modelRankSwitchOn, recEngineSwitchOn, rankModelReady);
        if (modelRankSwitchOn && recEngineSwitchOn && rankModelReady) {
            // The first step delay is the gap between message receipt and ranking start; for
            // example, begin 1000 and now 1030 give "30".
            ModelRankRecallDelayReportBean modelRankRecallDelayReportBean = ModelRankRecallDelayReportBean.builder()
                    .setStepDelay(String.valueOf(currentTimestamp - messageBeginTime)).build();
            modelRankRecallDelayReportBean.appendStepDelay(currentTimestamp);
            List<ServiceInfo> recommendSystemServiceInfos = module.sortServices2(fusedMessage, recallReportRecord, modelRankRecallDelayReportBean);
            serviceInTailInfos = MessageUtils
                    .buildResponse(fusedMessage, QUERY_SERVICE_NAME, module.buildServiceResult(recommendSystemServiceInfos, RESULT_OK));

            // Reported after the response is built, so the model delay includes response building.
            reportModelRankDelay(modelRankRecallDelayReportBean, messageBeginTime);
        } else {
            // 除全局搜以外，不支持本能力
            if (!"com.huawei.search".equals(event.getId())) {
                // Non-search senders get ERROR_NOT_SEARCH_APP and no ranking work.
                writeReport(ERROR_NOT_SEARCH_APP, event,
                        MessageUtils.buildResultResponse(ERROR_NOT_SEARCH_APP, fusedMessage, QUERY_SERVICE_NAME), recallReportRecord);
                return;
            }

            List<RankCollection> serviceInfos = module.recommendRank(fusedMessage, recallReportRecord);
            serviceInTailInfos = MessageUtils.buildResponse(fusedMessage, QUERY_SERVICE_NAME, module.buildRankResult(serviceInfos, RESULT_OK));
        }

        // The success report carries the built response, and its delay is measured from execute's
        // start timestamp.
        writeReport(RESULT_OK, event, serviceInTailInfos, recallReportRecord);

        // The recommended lists are logged only for the search sender.
        if ("com.huawei.search".equals(event.getId())) {
            Logger.info(TAG, "Recommended APPs: %s, Recommended FA: %s",
                recallReportRecord.toServiceInfosJson(), recallReportRecord.toCardInfosJson());
        }
        Logger.info(TAG, "recommend total time is:%s", recallReportRecord.getDelay());
    }

    /**
     * The total model-rank delay is measured from message receipt. finish is called before the
     * bean is serialized and reported.
     */
    private void reportModelRankDelay(ModelRankRecallDelayReportBean modelRankRecallDelayReportBean, long messageBeginTime) {
        modelRankRecallDelayReportBean.setDelay(System.currentTimeMillis() - messageBeginTime);
        modelRankRecallDelayReportBean.finish();
        HaReportManager.reportModelRankDelay(JsonUtils.beanToJson(modelRankRecallDelayReportBean));
    }

    private Container getContainer() {
        return Container.getInstance();
    }


    /**
     * Runs once through the holder and registers suppliers for eight caches so that the container
     * can create them when they are asked for.
     */
    private RecommendSystem() {
        super(ComponentName.RECOMMEND_SYSTEM, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);

        getContainer().registerSupplier(AppStatRecordCache.class, AppStatRecordCache::new);
        getContainer().registerSupplier(AppMostlyUsedCache.class, AppMostlyUsedCache::new);
        getContainer().registerSupplier(AppUsageHabitualWeekDayCache.class, AppUsageHabitualWeekDayCache::new);
        getContainer().registerSupplier(AppUsageHabitualTimeCache.class, AppUsageHabitualTimeCache::new);
        getContainer().registerSupplier(AppUsageCountCache.class, AppUsageCountCache::new);
        getContainer().registerSupplier(InTurnsParamCache.class, InTurnsParamCache::new);
        getContainer().registerSupplier(FaMostlyUsedCache.class, FaMostlyUsedCache::new);
        getContainer().registerSupplier(GlobalSearchConfigCache.class, GlobalSearchConfigCache::new);
    }

    public static Component getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization guarantees only one is built.
     */
    private static class SingletonHolder {
        private static final RecommendSystem INSTANCE = new RecommendSystem();
    }

    /**
     * Synchronized, so requests run one at a time. The step order matters: parse, then switches,
     * then the hot-update switch, then recommend.
     */
    @Override
    public synchronized void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return;
        }
        Logger.info(TAG, "%s execute", event.getCategory());

        // Created before parsing so that parse failures can still be reported.
        RecallReportRecord recallReportRecord = RecallReportRecord.builder().build();
        long currentTimestamp = System.currentTimeMillis();
        // A start report is sent for every non-null event, even if parsing later fails.
        HaReportManager.reportRecallStart(JsonUtils.beanToJson(new StartInfoReportBean(String.valueOf(currentTimestamp))));
        // 解析提取message信息
        FusedMessage fusedMessage = parseMessage(event, recallReportRecord).orElse(null);
        if (fusedMessage == null) {
            return;
        }
        // The start timestamp is set only after a successful parse, and later delays are measured
        // from it.
        recallReportRecord.setStartTimestamp(currentTimestamp);
        recallReportRecord.fillTraceId(fusedMessage);
        // 检查开关是否开启
        if (!checkSwitches(event, recallReportRecord, fusedMessage)) {
            return;
        }

        // 热更开关是否开启，如果没开启，不进入召回阶段
        if (RecSysIdsResourceParam.isRecSysSwitchOff() && "com.huawei.search".equals(event.getId())) {
            writeReport(ERROR_RECSYS_OFF, event, MessageUtils.buildResultResponse(ERROR_RECSYS_OFF, fusedMessage, QUERY_SERVICE_NAME), recallReportRecord);
            Logger.warn(TAG, "recSys switch is off");
            return;
        }

        recommend(event, recallReportRecord, currentTimestamp, fusedMessage);
    }

    @Override
    public void onInit() {
        Logger.debug(TAG, "init");
        // The null guard means repeated onInit calls build and initialize the module only once.
        if (module == null) {
            module = new RecommendSystemModule();
            module.init();
        }
    }

    @Override
    public void setDependencies() {
        Logger.debug(TAG, "setDependencies");
        int[] ids = new int[1];
        ids[0] = ContextAwareness.getInstance().getId();
        // Registers the context-awareness component's id with the scheduler as this component's
        // single dependency.
        Scheduler.getInstance().addDependencies(this.getId(), ids);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return false;
        }
        String category = event.getCategory();
        String id = event.getId();
        Logger.debug(TAG, "category,dataId : %s,%s", category, id);
        // Only QueryService events from ids in SEARCH_APP_IDS are accepted.
        return QUERY_SERVICE_CATEGORY.equals(category) && SEARCH_APP_IDS.contains(id);
    }
}
