/*
 * Serves service-ranking and raw-intent-ranking requests. shouldHandle accepts only events whose
 * data id is HiSuggestionHm and whose category is one of four values. execute turns the event
 * extras into a message and runs handleRejection, which posts an error code and stops the request
 * if any check fails. Otherwise it passes the sender to QueryIntentServicesModule for ranking and
 * posts the ranked items with result code 0: service categories get a serviceInfos list and the
 * other two categories get an intents list. One shared instance is created lazily through
 * SingletonHolder.
 */
package com.huawei.servicesrecommend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.data.DsContext;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.recengine.utils.RecEngineUtils;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;
import com.huawei.servicesrecommend.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QueryIntentServices extends Component implements InitializeEager, Execute {
    private static final String TAG = "QueryIntentServices";

    private static final String DATA_ID_HI_SUGGESTION = "HiSuggestionHm";
    private static final String QUERY_SERVICE_CATEGORY = "huawei.decision.service.queryService";
    private static final String SHORT_QUERY_SERVICE_CATEGORY = "queryService";
    private static final String SERVICES_RESULT_NAME = "queryServicesResult";
    private static final String SERVICE_RSP_NAME = "ServiceRsp";
    private static final String QUERY_SERVICE_NAME = "QueryService";
    private static final String SERVICE_NAME = "Service";
    private static final String QUERY_INTENT_CATEGORY = "huawei.decision.intent.queryIntent";
    private static final String RAW_INTENT_CATEGORY = "queryRawIntent";
    private static final String RAW_INTENT_RESULT_NAME = "queryRawIntentResult";
    private static final String RAW_INTENT_RSP_NAME = "queryRawIntentRsp";
    private static final String QUERY_RAW_INTENT_NAME = "QueryRawIntent";
    private static final String INTENT_NAME = "Intent";

    /**
     * Negative codes are posted as the result code when a request is rejected; RESULT_OK is posted
     * together with the ranked payload.
     */
    private static final int ERROR_REQUEST_INVALID = -101;
    private static final int ERROR_PRIVACY_OFF = -102;
    private static final int ERROR_PERSONALIZED_OFF = -103;
    private static final int ERROR_MODEL_NOT_READY = -105;
    private static final int RESULT_OK = 0;

    /**
     * Private, so SingletonHolder creates the only instance and getInstance returns it.
     */
    private QueryIntentServices() {
        super(ComponentName.QUERY_INTENT_SERVICE, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    @Override
    public void onInitEager() {
        Logger.debug(TAG, "onInitEager");
    }

    @Override
    public void setDependencies() {
        Logger.debug(TAG, "setDependencies");
        // The empty array registers this component with no dependencies on other components.
        Scheduler.getInstance().addDependencies(getId(), new int[0]);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return false;
        }
        final String category = event.getCategory();
        final String dataId = event.getId();
        Logger.debug(TAG, "category,dataId : %s,%s", category, dataId);
        // The data id is checked first, so any other id is refused whatever its category.
        if (!DATA_ID_HI_SUGGESTION.equals(dataId)) {
            return false;
        }
        // The service query is accepted under both its long and short category names, and raw
        // intents under both intent categories.
        return QUERY_SERVICE_CATEGORY.equals(category) || QUERY_INTENT_CATEGORY.equals(category)
            || SHORT_QUERY_SERVICE_CATEGORY.equals(category) || RAW_INTENT_CATEGORY.equals(category);
    }

    @Override
    public void execute(RequestEvent event) {
        final String category = event.getCategory();
        Logger.info(TAG, "%s execute", category);
        System.currentTimeMillis();
        // The parsed message may be null; isRequestInvalid catches that in handleRejection before
        // any field is read here.
        final MessageUtils.Message message = MessageUtils.parseMessage(event.getExtras());
        // Rejections use the same result and response names as success for the request's category:
        // service names for the service categories, raw-intent names otherwise.
        final boolean isServiceCategory =
            QUERY_SERVICE_CATEGORY.equals(category) || SHORT_QUERY_SERVICE_CATEGORY.equals(category);
        // When handleRejection returns true it has already posted the error response, so returning
        // here keeps each event to a single posted response.
        if (handleRejection(event, message, isServiceCategory ? SERVICES_RESULT_NAME : RAW_INTENT_RESULT_NAME,
            isServiceCategory ? SERVICE_RSP_NAME : RAW_INTENT_RSP_NAME)) {
            return;
        }

        if (QUERY_SERVICE_CATEGORY.equals(category) || SHORT_QUERY_SERVICE_CATEGORY.equals(category)) {
            // isRequestInvalid has already rejected a message whose sender is absent, so get()
            // does not throw here.
            List<ServiceInfo> infoList =
                QueryIntentServicesModule.sortServices(message.getSender().get());
            // Each ranked ServiceInfo becomes a plain map, and the order returned by the module is
            // kept in the list.
            List<Map<String, Object>> payload = infoList.stream()
                .map(this::toServiceMap)
                .collect(Collectors.toList());
            Map<String, Object> extras = new HashMap<>();
            extras.put("serviceInfos", payload);
            event.hasPosted(
                MessageUtils.buildIntentRequestMap(message, SERVICES_RESULT_NAME, SERVICE_RSP_NAME,
                    MessageUtils.withResultCode(extras, RESULT_OK)));
        } else {
            // This branch handles both the queryIntent and queryRawIntent categories, because
            // shouldHandle admits only those two besides the service ones.
            JsonArray jsonArray = QueryIntentServicesModule.sortIntents(message.getSender().get());
            List<Map<String, Object>> intents = new ArrayList<>();
            jsonArray.forEach(element -> {
                addIntent(intents, element);
            });
            Map<String, Object> extras = new HashMap<>();
            extras.put("intents", intents);
            event.hasPosted(MessageUtils.buildIntentRequestMap(message, RAW_INTENT_RESULT_NAME, RAW_INTENT_RSP_NAME,
                MessageUtils.withResultCode(extras, RESULT_OK)));
        }

    }

    /**
     * Checks run in a fixed order, and the first failure decides the code. For example, with
     * privacy off and the model not ready, only -102 is posted. Returns true when an error
     * response was posted and false when the request may go on to ranking.
     */
    private boolean handleRejection(RequestEvent event, MessageUtils.Message message, String resultName, String rspName) {
        if (isRequestInvalid(event.getCategory(), message)) {
            Logger.error(TAG, "request message error.");
            event.hasPosted(MessageUtils.buildIntentRequestMap(message, resultName, rspName,
                MessageUtils.withResultCode(null, ERROR_REQUEST_INVALID)));
            return true;
        }

        // 隐私态检查
        if (!isPrivacySwitchOn()) {
            event.hasPosted(MessageUtils.buildIntentRequestMap(message, resultName, rspName,
                MessageUtils.withResultCode(null, ERROR_PRIVACY_OFF)));
            Logger.warn(TAG, "privacy switch is off");
            return true;
        }

        // 推荐态检查
        if (!isPersonalizedSwitchOn()) {
            event.hasPosted(
                MessageUtils.buildIntentRequestMap(message, resultName, rspName,
                    MessageUtils.withResultCode(null, ERROR_PERSONALIZED_OFF)));
            Logger.warn(TAG, "personalized switch is off");
            return true;
        }

        // 模型状态
        boolean isDeviceInBlackList = RecEngineUtils.isDeviceInBlackList();
        // Both the blacklist state and the model readiness are read before the test, so readiness
        // is logged even for a blacklisted device; either condition yields -105.
        boolean rankModelReady = QueryIntentServicesModule.isRankModelReady();
        Logger.info(TAG, "rankModelReady = %b", rankModelReady);
        if (isDeviceInBlackList || !rankModelReady) {
            event.hasPosted(MessageUtils.buildIntentRequestMap(message, resultName, rspName,
                MessageUtils.withResultCode(null, ERROR_MODEL_NOT_READY)));
            Logger.warn(TAG, "model is not ready");
            return true;
        }
        return false;
    }

    /**
     * A request counts as invalid when the message is null, the sender is absent, the session
     * fails isSessionValid, the header does not match, or the first content entry has no payload.
     * The expected header pair depends on the category: QueryService/Service for service queries
     * and QueryRawIntent/Intent for the rest.
     */
    private boolean isRequestInvalid(String category, MessageUtils.Message message) {
        if (message == null) {
            return true;
        }
        if (!message.getSender().isPresent()) {
            return true;
        }
        if (QUERY_SERVICE_CATEGORY.equals(category) || SHORT_QUERY_SERVICE_CATEGORY.equals(category)) {
            return !(MessageUtils.isSessionValid(message.getSession())
                && MessageUtils.isHeaderMatching(message.getContentDatas(), QUERY_SERVICE_NAME, SERVICE_NAME)
                && hasPayload(message.getContentDatas()));
        }
        return !(MessageUtils.isSessionValid(message.getSession())
            && MessageUtils.isHeaderMatching(message.getContentDatas(), QUERY_RAW_INTENT_NAME, INTENT_NAME)
            && hasPayload(message.getContentDatas()));
    }

    /**
     * Only the first DsContext is inspected; later entries are not checked.
     */
    private boolean hasPayload(List<DsContext> contentDatas) {
        if (contentDatas == null || contentDatas.size() <= 0 || contentDatas.get(0).getPayload() == null) {
            Logger.warn(TAG, "contentDatas error");
            return false;
        }
        return true;
    }

    /**
     * Reads the fusion assistant privacy switch; when it is off every request gets -102.
     */
    private static boolean isPrivacySwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_privacy_on");
    }

    private static boolean isPersonalizedSwitchOn() {
        return SwitchManager.getInstance().isSwitchOn("fusion_assistant_personalized_recommendation_on");
    }

    /**
     * Builds the map sent for one ranked service: serviceId, intentId and score are always
     * included, and the serviceId also decides the service type.
     */
    private Map<String, Object> toServiceMap(ServiceInfo info) {
        Map<String, Object> extras = new HashMap<>();
        String serviceId = info.getServiceId();
        extras.put("serviceId", serviceId);
        extras.put("intentId", info.getIntentId());
        extras.put("score", info.getScore());
        // A 16-character id without a dot is tagged form and gets no packageName. Any other id,
        // such as "com.example.app", is tagged AndroidApp and is also sent as packageName.
        if (serviceId.length() == 16 && !serviceId.contains(".")) {
            extras.put("serviceType", "form");
        } else {
            extras.put("serviceType", "AndroidApp");
            extras.put("packageName", serviceId);
        }
        return extras;
    }

    private void addIntent(List<Map<String, Object>> intents, JsonElement element) {
        intents.add(toIntentMap(element));
    }

    /**
     * Each element must be a JSON object with reasonName, intentId, score and entityStrategyId;
     * Gson's get returns null for a missing key, so the getAs call then throws and the intents
     * response is not posted.
     */
    private Map<String, Object> toIntentMap(JsonElement element) {
        JsonObject jsonObject = element.getAsJsonObject();
        Map<String, Object> extras = new HashMap<>();
        extras.put("reasonName", jsonObject.get("reasonName").getAsString());
        extras.put("intentId", jsonObject.get("intentId").getAsString());
        extras.put("score", jsonObject.get("score").getAsFloat());
        extras.put("entityStrategyId", jsonObject.get("entityStrategyId").getAsString());
        return extras;
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once.
     */
    public static Component getInstance() {
        return QueryIntentServices.SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static final QueryIntentServices INSTANCE = new QueryIntentServices();

    }
}
