/*
 * Handles service-recommendation requests as a scheduler component: shouldHandle picks events by
 * category and data id, and execute validates the parsed message, asks RecommendServicesModule for
 * recalled services and posts them back as a list of nested maps. The single instance comes from a
 * lazy holder class, and its constructor registers suppliers for five caches in the shared
 * Container so later lookups by class can build them. onInitEager must run before execute, because
 * execute calls the module that onInitEager creates. Each request outcome goes through
 * reportAndSave, which stores a request record and may send reporting events.
 */
package com.huawei.servicesrecommend;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.data.DsContext;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;
import com.huawei.servicesrecommend.common.ServiceRecInfo;
import com.huawei.servicesrecommend.data.RequestBean;
import com.huawei.servicesrecommend.database.ContentRoutineCache;
import com.huawei.servicesrecommend.database.IntentRecallParamCache;
import com.huawei.servicesrecommend.database.IntentRequestDataCache;
import com.huawei.servicesrecommend.database.IntentRoutineCache;
import com.huawei.servicesrecommend.database.MaterialInfoCache;
import com.huawei.servicesrecommend.hareporter.InferenceReportingInfo;
import com.huawei.servicesrecommend.hareporter.RequestSavingInfo;
import com.huawei.servicesrecommend.utils.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * recommend services definition
 *
 */
public class RecommendServices extends Component implements InitializeEager, Execute {
    /**
     * Only events whose id equals this value, and whose category is one of the two names below,
     * are accepted by shouldHandle.
     */
    private static final String SUGGESTION_DATA_ID = "HiSuggestionHm";
    private static final String FULL_CATEGORY = "huawei.decision.intent.recommendServices";
    private static final String CATEGORY = "recommendServices";
    /**
     * Key names passed to MessageUtils.buildIntentRequestMap when posting both success and error
     * replies.
     */
    private static final String RESULT_KEY = "recommendServicesResult";
    private static final String INTENTS_RSP_KEY = "IntentsRsp";
    /**
     * Header values the content data must match, checked by MessageUtils.isHeaderMatching in
     * execute.
     */
    private static final String SERVICE_TAG = "RecommendServices";
    private static final String INTENT_KEY = "Intent";
    private static final String TAG = "RecommendServices";

    /**
     * Result code posted and reported when the incoming message fails any of the checks in
     * execute; the success path uses 0.
     */
    private static final int ERROR_CODE_REQUEST_INVALID = -101;

    /**
     * Created once by onInitEager; execute uses it directly, so eager initialization has to come
     * before the first request.
     */
    private RecommendServicesModule module;

    /**
     * Private so only SingletonHolder builds the instance; the cache suppliers are registered
     * before any request is handled, which reportAndSave relies on when it looks up
     * IntentRequestDataCache by class.
     */
    private RecommendServices() {
        super(ComponentName.RECOMMEND_SERVICE, ComponentType.BUSINESS_CPT,
                ComponentPriority.DEMAND_START_DEMAND_STOP);
        getContainer().registerSupplier(MaterialInfoCache.class, MaterialInfoCache::new);
        getContainer().registerSupplier(IntentRoutineCache.class, IntentRoutineCache::new);
        getContainer().registerSupplier(ContentRoutineCache.class, ContentRoutineCache::new);
        getContainer().registerSupplier(IntentRequestDataCache.class, IntentRequestDataCache::new);
        getContainer().registerSupplier(IntentRecallParamCache.class, IntentRecallParamCache::new);
    }

    private Container getContainer() {
        return Container.getInstance();
    }

    /**
     *
     * @return RecommendServices instance
     */
    public static Component getInstance() {
        // The instance, and with it the cache supplier registration, is created on the first call,
        // and class initialization makes that happen once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Converts each recalled service with serviceInfoToMap, keeping order, and puts the list under
     * the category key; an empty list still produces the key with an empty list, and
     * MessageUtils.withResultCode attaches the code.
     */
    private Map<String, Object> buildResponse(List<ServiceRecInfo> recServices, int resultCode) {
        final List<Map<String, Object>> remoteInfoList = recServices.stream()
                .map(info -> serviceInfoToMap(info)).collect(Collectors.toList());
        final Map<String, Object> respValue = new HashMap<>();
        respValue.put(CATEGORY, remoteInfoList);
        return MessageUtils.withResultCode(respValue, resultCode);
    }

    /**
     * Flattens one service into a nested map: abilityType and reasons at the top, the seven
     * service-info fields under serviceInfo; getServiceInfo must be non-null, and the app intent
     * is published under the key intentName.
     */
    private Map<String, Object> serviceInfoToMap(ServiceRecInfo serviceRecInfo) {
        Map<String, Object> remoteInfo = new HashMap<>();
        remoteInfo.put("abilityType", serviceRecInfo.getAbilityType());
        remoteInfo.put("reasons", serviceRecInfo.getReasons());

        Map<String, Object> serviceInfo = new HashMap<>();
        serviceInfo.put("bundleName", serviceRecInfo.getServiceInfo().getBundleName());
        serviceInfo.put("moduleName", serviceRecInfo.getServiceInfo().getModuleName());
        serviceInfo.put("abilityName", serviceRecInfo.getServiceInfo().getAbilityName());
        serviceInfo.put("formName", serviceRecInfo.getServiceInfo().getFormName());
        serviceInfo.put("intentName", serviceRecInfo.getServiceInfo().getAppIntent());
        serviceInfo.put("materialType", serviceRecInfo.getServiceInfo().getMaterialType());
        serviceInfo.put("contentInfo", serviceRecInfo.getServiceInfo().getContentInfo());
        remoteInfo.put("serviceInfo", serviceInfo);
        return remoteInfo;
    }

    /**
     * The inference event is sent only when at least one service was recalled, e.g. three services
     * give intentRecallAmount "3"; a RequestSavingInfo is stored on every call, including a null
     * list.
     */
    private void reportAndSave(long startTime, String packageName, int resultCode,
            List<ServiceRecInfo> recServices) {
        if (recServices != null && !recServices.isEmpty()) {
            InferenceReportingInfo inferenceReportingInfo =
                    InferenceReportingInfo.builder()
                    .timestamp(String.valueOf(System.currentTimeMillis()))
                    .intentRecallAmount(String.valueOf(recServices.size()))
                    .callerName(packageName)
                    .resultCode(String.valueOf(resultCode))
                    .build();
            // Fills the remaining report fields from the start time and the recalled services
            // after the fixed fields are built.
            inferenceReportingInfo.updateFromServices(startTime, recServices);
            Logger.info(TAG, "inferenceInfo report to HA.");
            HaReportHelper.getInstance().reportHaInfo(
                    HaEvent.RECOMMEND_INFERENCE_EVENT.getCode(),
                    JsonUtils.beanToJson(inferenceReportingInfo));
        }
        RequestSavingInfo requestSavingInfo =
                new RequestSavingInfo(startTime, resultCode, recServices);
        getContainer().getComponentByClass(IntentRequestDataCache.class).insertRequestData(requestSavingInfo);
        // getIsSuccess is compared as text against "null", so the server report is triggered for
        // any other value.
        if (!requestSavingInfo.getIsSuccess().equals("null")) {
            HaReportHelper.getInstance().reportHaServerIfNeed();
        }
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
        // Accepts the full or the short category name only together with the exact data id; a null
        // category or id makes equals return false, so such events are rejected.
        if ((FULL_CATEGORY.equals(category) || CATEGORY.equals(category)) && SUGGESTION_DATA_ID.equals(dataId)) {
            return true;
        }
        return false;
    }

    /**
     * Only the first content entry is checked: its payload is turned into text, parsed into a
     * RequestBean, and keyword, voice text, voice intents and abParams must all be non-null, so
     * empty strings or empty collections still pass.
     */
    private boolean isRequestValid(List<DsContext> contentDatas) {
        if (contentDatas == null || contentDatas.size() <= 0 || contentDatas.get(0).getPayload() == null) {
            Logger.warn(TAG, "contentDatas error");
            return false;
        }
        RequestBean requestBean = JsonUtils.jsonToBean(contentDatas.get(0).getPayload().toString(), RequestBean.class)
                .orElse(null);
        if (requestBean == null) {
            Logger.warn(TAG, "requestBean error");
            return false;
        }
        if (requestBean.getKeyWord() == null || requestBean.getVoiceText() == null
                || requestBean.getVoiceIntents() == null || requestBean.getAbParams() == null) {
            Logger.warn(TAG, "parse requestBean error");
            return false;
        }
        return true;
    }

    @Override
    public void execute(RequestEvent event) {
        Logger.info(TAG, "%s execute", event.getCategory());
        long startTime = System.currentTimeMillis();

        final MessageUtils.Message message = MessageUtils.parseMessage(event.getExtras());

        // Stores a request record with result code 0 and no services before any validation; both
        // later branches store a second record with the real outcome, so each request adds two
        // entries.
        reportAndSave(startTime, "", 0, null);

        // The checks short-circuit in order, so isRequestValid runs only after the session and
        // header checks pass; a null message still reaches buildIntentRequestMap for the error
        // reply.
        if (message == null || !MessageUtils.isSessionValid(message.getSession())
                || !MessageUtils.isHeaderMatching(message.getContentDatas(), SERVICE_TAG, INTENT_KEY)
                || !isRequestValid(message.getContentDatas())) {
            Logger.error(TAG, "request message error.");
            event.hasPosted(MessageUtils.buildIntentRequestMap(message, RESULT_KEY,
                    INTENTS_RSP_KEY, MessageUtils.withResultCode(null, ERROR_CODE_REQUEST_INVALID)));

            // No services exist on this path, so only the request record is stored and no
            // inference event is sent.
            reportAndSave(startTime, "", ERROR_CODE_REQUEST_INVALID, null);
            return;
        }
        List<ServiceRecInfo> recServices = module.loadRecommendServices();
        Map<String, Object> recommendServicesMap = buildResponse(recServices, 0);

        event.hasPosted(MessageUtils.buildIntentRequestMap(message, RESULT_KEY, INTENTS_RSP_KEY, recommendServicesMap));

        // The session sender becomes the caller name, and the same list that was posted is
        // reported.
        reportAndSave(startTime, message.getSession().getSender(), 0, recServices);
    }

    @Override
    public void onInitEager() {
        Logger.debug(TAG, "onInitEager");
        // Ensure the initializations only once.
        if (module == null) {
            module = new RecommendServicesModule();
            module.init();
        }
    }

    @Override
    public void setDependencies() {
        Logger.debug(TAG, "setDependencies");
        // Declares the context-awareness component, by id, as this component's only dependency in
        // the scheduler.
        int[] depends = new int[] { ContextAwareness.getInstance().getId() };
        Scheduler.getInstance().addDependencies(getId(), depends);
    }

    /**
     * Holder idiom: the nested class is loaded on the first getInstance call, which builds the
     * instance lazily and once.
     */
    private static class SingletonHolder {
        private static final RecommendServices INSTANCE = new RecommendServices();

        private SingletonHolder() {
        }
    }
}
