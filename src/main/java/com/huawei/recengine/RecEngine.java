/*
 * Serves intent-ranking requests as a scheduler component. execute parses the event's extras into
 * a fused message, validates it and checks the personalized-recommendation switch, then asks the
 * native-backed module to sort intents for the message's sender. Every path through execute,
 * including the error and switch-off paths, ends in reportResult, which stamps the result code and
 * duration on the online bean and sends it to the reporting manager. recEngineModule starts null
 * and is created in onInitEager, so onInitEager must run before a request reaches
 * handleSortedIntents. The single instance is built lazily through the holder class, and its
 * constructor registers four cache suppliers on the shared container.
 */
package com.huawei.recengine;

import android.content.Context;

import com.google.gson.JsonArray;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.bean.FusedContentData;
import com.huawei.bean.FusedMessage;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.database.DomainMappingCache;
import com.huawei.recengine.database.SceneIntentMappingCache;
import com.huawei.recengine.database.UpLabelCache;
import com.huawei.recengine.database.UpLabelToIntentConfigCache;
import com.huawei.recengine.hareport.RecHaReportManager;
import com.huawei.recengine.hareport.RequestOnlineBean;
import com.huawei.recengine.hareport.RequestOnlineStartBean;
import com.huawei.recengine.recall.SceneRecall;
import com.huawei.recengine.utils.DomainNameMappingUtil;
import com.huawei.recommendsystem.utils.MessageUtils;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * RecEngine
 */
public class RecEngine extends Component implements InitializeEager, Execute {
    private static final String TAG = "RecEngine";

    private static final String HWID_PACKAGE_NAME = "com.huawei.hwid";
    /**
     * Category and content-header name that marks an intent query; it also decides when the sorted
     * intents go into the response map and names the response built by MessageUtils.
     */
    private static final String QUERY_INTENT_KEY = "QueryIntent";
    /**
     * Second header name that isInvalidMessage accepts alongside QueryIntent.
     */
    private static final String INTENT_KEY = "Intent";

    /**
     * Result codes written to the online bean: -101 for an unparseable or invalid message, -103
     * when the personalized switch is off, and 0 on success. FAILED_CODE (-1) replaces any of them
     * when the event reports that its response was not posted.
     */
    private static final int MESSAGE_ERROR_CODE = -101;
    private static final int SWITCH_OFF_CODE = -103;
    private static final int DEFAULT_CODE = 0;
    private static final int FAILED_CODE = -1;

    /**
     * Wraps the native engine. It is null until onInitEager runs initModule, and it is created at
     * most once because onInitEager checks for null first.
     */
    private RecEngineModule recEngineModule;

    /**
     * constructor
     */
    private RecEngine() {
        // Registers as a demand-started business component. Each cache type is registered as a
        // supplier with the shared container, so the constructor references are handed over and
        // the caches are not built here.
        super(ComponentName.REC_ENGINE, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);

        // init cache
        getContainer().registerSupplier(SceneIntentMappingCache.class, SceneIntentMappingCache::new);
        getContainer().registerSupplier(DomainMappingCache.class, DomainMappingCache::new);
        getContainer().registerSupplier(UpLabelToIntentConfigCache.class, UpLabelToIntentConfigCache::new);
        getContainer().registerSupplier(UpLabelCache.class, UpLabelCache::new);
    }

    /**
     * Order matters here. The passed code is set and the time elapsed since the bean's timestamp
     * is recorded first. The code is then overwritten with FAILED_CODE when event.hasPosted(extra)
     * returns false, so a -103 response that was not posted is reported as -1. The bean is
     * serialized only after both updates.
     */
    private void reportResult(int code, RequestEvent event, Map<String, Object> extra, RequestOnlineBean
        onLineBean) {
        onLineBean.setResultCode(code);
        onLineBean.setDurTime(System.currentTimeMillis() - onLineBean.getTimestamp());
        if (!event.hasPosted(extra)) {
            onLineBean.setResultCode(FAILED_CODE);
        }

        // report onlineInfo
        RecHaReportManager.reportRequestOnlineEvent(JsonUtils.beanToJson(onLineBean));
    }

    /**
     * The intents array is attached only for the QueryIntent category. For any other category,
     * such as Intent, the map carries just the code.
     */
    private Map<String, Object> buildMessageMap(JsonArray sortedResults, int code, String category) {
        Map<String, Object> extra = new HashMap<>();
        if (QUERY_INTENT_KEY.equals(category)) {
            extra.put("intents", sortedResults);
        }
        return MessageUtils.buildResultMap(extra, code);
    }

    /**
     * The native init receives the app's asset manager and the canonical path of its files
     * directory as the working space.
     */
    private void initModule() {
        this.recEngineModule = new RecEngineModule();
        Context context = HwRecSysApp.getInstance();

        String workSpace = CommonUtil.getCanonicalPath(context.getFilesDir());
        this.recEngineModule.init(context.getAssets(), workSpace);
    }

    /**
     * A message is rejected when its session or content data is invalid, or when the content's
     * header does not match QueryIntent/Intent.
     */
    private boolean isInvalidMessage(FusedMessage fusedMessage) {
        // A null content is mapped to null content data, so checkContentData decides the outcome
        // instead of the call dereferencing null.
        List<FusedContentData> contentData =
            fusedMessage.getContent() == null ? null : fusedMessage.getContent().getContentData();
        // The checks short-circuit from left to right, stopping at the first failure: session
        // first, then content data, then headers.
        return !MessageUtils.verifySession(fusedMessage.getSession())
            || !MessageUtils.checkContentData(contentData) || !MessageUtils
            .checkHeader(contentData, QUERY_INTENT_KEY, INTENT_KEY);
    }

    /**
     * get instance
     *
     * @return RecEngine
     */
    public static Component getInstance() {
        return RecEngine.SingletonHolder.INSTANCE;
    }

    /**
     * Read on every request, so a change to the switch takes effect on the next execute call
     * without reinitialization.
     */
    private static boolean isPersonalizedSwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_personalized_recommendation_on");
    }

    /**
     * The native sort returns a JSON string for the sender name. It is parsed into an array,
     * domain names are normalized on that array, and its size is recorded on the bean before the
     * response is built. The success path always reports code 0; only the posting check in
     * reportResult can turn it into -1.
     */
    private void handleSortedIntents(RequestEvent event, RequestOnlineBean onLineBean, FusedMessage message) {
        String sortedIntentsJson = this.recEngineModule.sortIntents(message);

        JsonArray sortedIntentsJsonArray = JsonUtils.getJsonArray(sortedIntentsJson);
        DomainNameMappingUtil.normalizeDomainMappings(sortedIntentsJsonArray);

        onLineBean.setIntentsSize(sortedIntentsJsonArray.size());
        Map<String, Object> extra = buildMessageMap(sortedIntentsJsonArray, DEFAULT_CODE, event.getCategory());
        Map<String, Object> newExtra = MessageUtils.buildResponse(message, QUERY_INTENT_KEY, extra);
        reportResult(DEFAULT_CODE, event, newExtra, onLineBean);
    }

    private Container getContainer() {
        return Container.getInstance();
    }

    @Override
    public synchronized void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return;
        }
        // The same call time goes to both the start event and the online bean.
        long callTime = System.currentTimeMillis();

        RecHaReportManager.reportRequestOnlineStartEvent(JsonUtils.beanToJson(new RequestOnlineStartBean(callTime,
            event.getId(), event.getCategory())));
        RequestOnlineBean onLineBean = RequestOnlineBean.fromRequestEvent(callTime, event);

        // An absent parse result and an invalid message share one path. The error response is
        // built with the message or null, reported with -101, and execution stops.
        Optional<FusedMessage> messageOptional = MessageUtils.parseFusedMessage(event.getExtras());
        if (!messageOptional.isPresent() || isInvalidMessage(messageOptional.get())) {
            Logger.error(TAG, "request message error.");
            reportResult(MESSAGE_ERROR_CODE, event, MessageUtils
                .buildResultResponse(MESSAGE_ERROR_CODE, messageOptional.orElse(null), QUERY_INTENT_KEY), onLineBean);
            return;
        }
        FusedMessage message = messageOptional.get();
        // The trace id from the validated message is filled in before either of the remaining
        // reports, so both the switch-off report and the success report carry it.
        onLineBean.fillTraceId(message);
        if (!isPersonalizedSwitchOn()) {
            reportResult(SWITCH_OFF_CODE, event, MessageUtils.buildResultResponse(SWITCH_OFF_CODE, message,
                QUERY_INTENT_KEY), onLineBean);
            Logger.warn(TAG, "personalized switch is off");
            return;
        }

        handleSortedIntents(event, onLineBean, message);
        Logger.info(TAG, "rec engine execute finished");
    }

    @Override
    public void onInitEager() {
        Logger.debug(TAG, "init");
        if (this.recEngineModule == null) {
            initModule();
        }
        SceneRecall.loadSceneIntentMapping();

        // init domain dictionary
        DomainNameMappingUtil.loadDomainMapping();
    }

    @Override
    public void setDependencies() {
        Logger.debug(TAG, "setDependencies");
        // Context awareness is the only dependency registered with the scheduler for this
        // component's id.
        int[] dependencies = new int[]{ContextAwareness.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), dependencies);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return false;
        }

        String category = event.getCategory();
        String dataId = event.getId();
        Logger.debug(TAG, "category,dataId : %s,%s", category, dataId);
        if (QUERY_INTENT_KEY.equals(category) && HWID_PACKAGE_NAME.equals(dataId)) {
            Logger.warn(TAG, "Not supported currently");
        }

        return false;
    }

    /**
     * singleton holder
     */
    private static class SingletonHolder {
        /**
         * Built the first time getInstance touches SingletonHolder, and that is also when the
         * constructor's cache registrations run.
         */
        private static final RecEngine INSTANCE = new RecEngine();

        private SingletonHolder() {
        }
    }
}
