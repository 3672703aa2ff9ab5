/*
 * Static factory that turns caller data and fixed event names into DecisionflowEvent objects, most
 * of them wrapped in a PriorityDfEvent. Each factory picks one of four numeric priorities, from 0
 * (lowest) to 3 (high). Map-based events go through buildEvent, which derives the template id,
 * instance id, name and queue from well-known extras keys. Several lifecycle factories are aliases
 * that delegate to DfEventConsumer builders. Callback events store the caller's IDecisionCallback
 * in the event data under the "callback" key.
 */
package com.huawei.atom.decisionflow.kernel.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * builder class of event.
 *
 */
public class DfEventBuilder {
    public static final String BIND_CA_EVENT = "BindCaEvent";
    public static final String SYSTEM_READY_EVENT = "SystemReadyEvent";

    public static final String CALLBACK = "callback";
    public static final String CATEGORY = "category";

    public static final String REBIND_CA_EVENT = "RebindCaEvent";
    public static final String IDS_RESOURCE_REFRESHED_EVENT = "IdsResourceRefreshedEvent";
    public static final String REBIND_FAILED_FENCE_INFOS = "rebindFailedFenceInfos";
    public static final String RESOURCE_ID = "resourceId";

    private static final String COMMON_RULE_INIT = "CommonRuleInit";
    private static final String COMPONENT_REBIND_CA_EVENT = "ComponentRebindCaEvent";
    private static final String MAIN_PROCESS_INIT_EVENT = "MainProcessInitEvent";

    /**
     * Fallback for any absent or non-String extra and for a template id that cannot be derived.
     */
    private static final String EMPTY = "";
    private static final String CA_REBIND_FAIL_EVENT = "caRebindFailEvent";
    private static final String TEMP_TASK_PROCESS_INIT_EVENT = "TempTaskProcessInitEvent";

    private static final String INPUT_EXTRAS = "inputExtras";
    private static final String ID = "id";
    private static final String TEMPLATE_ID = "templateId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String AB_GROUP = "decisionflowAbGroup";
    private static final String AB_POLICY = "decisionflowAbPolicy";
    private static final String QUEUE_NAME = "queueName";
    private static final String SHOULD_BE_DISPATCHED_TO_ACTIVE_INSTANCES = "shouldBeDispatchedToActiveInstances";

    private DfEventBuilder() {
    }

    /**
     * 创建围栏事件，可附带扩展参数
     *
     * @param componentName    ca名称
     * @param dfType           场景名称
     * @param caEventExtension 扩展参数
     * @return 优先级事件
     */
    public static Optional<PriorityDfEvent> createFenceEvent(String componentName, String dfType, Bundle caEventExtension) {
        // A missing component name or fence key yields no event instead of an event with an empty
        // name.
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(dfType)) {
            return Optional.empty();
        }
        Map<String, Object> caEventData = new HashMap<>();
        // The literal "category" matches CATEGORY, so buildEvent uses componentName as the event
        // name.
        caEventData.put("category", componentName);
        caEventData.put("fenceKey", dfType);
        if (caEventExtension != null) {
            Map<String, Object> bundleEventMap = new HashMap<>();
            // Bundle entries are copied into a plain map under "bundle", so the event data holds
            // no Bundle itself.
            Set<String> bundleKeys = caEventExtension.keySet();
            for (String bundleKey : bundleKeys) {
                bundleEventMap.put(bundleKey, caEventExtension.get(bundleKey));
            }
            caEventData.put("bundle", bundleEventMap);
        }
        // No callback is attached. With no template or AB keys in the data, the template id comes
        // out empty and dispatch to active instances defaults to true.
        return Optional.of(highPriorityEvent(buildEvent(caEventData, null)));
    }

    /**
     * create bind ca event.
     *
     * @return event.
     */
    public static PriorityDfEvent bindCaEvent() {
        return highPriorityEvent(DecisionflowEvent.builder().name(BIND_CA_EVENT).build());
    }

    /**
     * 基于 eventData 创建高优先级事件.
     *
     * @param eventData eventData.
     * @param caBinder  callback to ca.
     * @return priority event.
     */
    public static PriorityDfEvent createFromEventData(@NonNull Map<String, Object> eventData, IDecisionCallback caBinder) {
        return highPriorityEvent(buildEvent(eventData, caBinder));
    }

    /**
     * 事实事件：业务数据事实，如 createFromEventData 以高优先级交给决策流
     *
     * @param fact     事实数据
     * @param callback 调用方回调，可为空
     * @return 优先级事件
     */
    public static PriorityDfEvent buildFactEvent(@NonNull Map<String, Object> fact, IDecisionCallback callback) {
        return createFromEventData(fact, callback);
    }

    /**
     * 场景事件：场景注册/注销请求，作为临时任务事件交给临时任务服务的决策流处理
     *
     * @param fact     场景请求数据
     * @param callback 调用方回调
     * @return 优先级事件
     */
    public static PriorityDfEvent buildSceneEvent(@NonNull Map<String, Object> fact, IDecisionCallback callback) {
        return buildTempTaskEvent(fact, callback);
    }

    /**
     * 临时任务事件：数据的副本连同调用方回调交给临时任务服务，调用方的数据不变
     *
     * @param eventData 事件数据
     * @param callback  调用方回调
     * @return 优先级事件
     */
    public static PriorityDfEvent buildTempTaskEvent(@NonNull Map<String, Object> eventData,
            IDecisionCallback callback) {
        // Copying first keeps callbackEvent's insertion of the callback out of the caller's map.
        return callbackEvent(new HashMap<>(eventData), callback);
    }

    /**
     * 二方组件rebindCa失败事件
     *
     * @param rebindFailedFenceInfos rebind失败的围栏信息
     * @return 优先级事件
     */
    public static PriorityDfEvent caRebindFailEvent(Map<String, Object> rebindFailedFenceInfos) {
        Map<String, Object> dfEventData = new HashMap<>();
        dfEventData.put(REBIND_FAILED_FENCE_INFOS, rebindFailedFenceInfos);
        // The failed-fence map is stored by reference under REBIND_FAILED_FENCE_INFOS, not copied.
        return highPriorityEvent(DecisionflowEvent.builder().name(CA_REBIND_FAIL_EVENT)
                .data(dfEventData).build());
    }

    /**
     * 系统ready事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent systemReadyEvent() {
        return lowestPriorityEvent(DecisionflowEvent.builder().name(SYSTEM_READY_EVENT).build());
    }

    /**
     * 预处理事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent preProcessEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildPreProcessEvent());
    }

    /**
     * 通用规则初始化事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent commonRuleInitEvent() {
        return highPriorityEvent(DecisionflowEvent.builder().name(COMMON_RULE_INIT).build());
    }

    /**
     * 二方组件rebindCa事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent componentRebindCaEvent() {
        return highPriorityEvent(DecisionflowEvent.builder().name(COMPONENT_REBIND_CA_EVENT)
                .build());
    }

    /**
     * 组件初始化事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent componentInitEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildComponentInitEvent());
    }

    /**
     * 解析事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent parsingEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildParsingEvent());
    }

    /**
     * 启动事件：初始化决策流组件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent startupEvent() {
        // startupEvent, prepareEvent, preloadEvent, resourceUpdateEvent and tempTaskPrepareEvent
        // only delegate to other factories here, so they share those factories' event and
        // priority.
        return componentInitEvent();
    }

    /**
     * 准备事件：迁移数据库
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent prepareEvent() {
        return migrateDatabaseEvent();
    }

    /**
     * 预加载事件：安装快速通道资源并打开快速通道
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent preloadEvent() {
        return fastChannelInitEvent();
    }

    /**
     * 资源更新事件：从assets安装决策流资源
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent resourceUpdateEvent() {
        return parsingEvent();
    }

    /**
     * 临时任务进程的准备事件：从assets安装决策流资源
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent tempTaskPrepareEvent() {
        return parsingEvent();
    }

    /**
     * 估算器注册事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent estimatorRegisteringEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildEstimatorRegisteringEvent());
    }

    /**
     * decisionflow event.
     *
     * @param id       id.
     * @param category event category.
     * @return decisionflow event.
     */
    public static DecisionflowEvent buildIdCategoryEvent(String id, String category) {
        // The id and category both end up in the event data, and the category also becomes the
        // event name through buildEvent.
        Map<String, Object> extras = new HashMap<>();
        extras.put(ID, id);
        extras.put(CATEGORY, category);
        return buildEvent(extras, null);
    }

    /**
     * decisionflow event.
     *
     * @param extras       extras.
     * @param caCallback   callback.
     * @return decisionflow event.
     */
    public static DecisionflowEvent buildEvent(@NonNull Map<String, Object> extras, IDecisionCallback caCallback) {
        // The event data is a shallow copy of extras plus the original extras map itself under
        // INPUT_EXTRAS, so later changes to the caller's map still show through that entry.
        Map<String, Object> eventData = new HashMap<>(extras);
        eventData.put(INPUT_EXTRAS, extras);

        if (caCallback != null) {
            // Unlike callbackEvent, this wraps the callback in a DecisionflowCallback, so
            // consumers can post results through hasPosted.
            eventData.put(CALLBACK, new DecisionflowCallback(caCallback));
        }

        String abGroup = readStringExtra(extras, AB_GROUP);
        String abPolicy = readStringExtra(extras, AB_POLICY);
        String templateId;
        // An explicit templateId key wins even if its value is not a String; in that case the
        // template id is empty. Otherwise, for example, group "A" and policy "P1" give "A_P1". If
        // either is empty, the template id is EMPTY.
        if (extras.containsKey(TEMPLATE_ID)) {
            templateId = readStringExtra(extras, TEMPLATE_ID);
        } else if (!TextUtils.isEmpty(abGroup) && !TextUtils.isEmpty(abPolicy)) {
            templateId = String.format(Locale.ENGLISH, "%s_%s", abGroup, abPolicy);
        } else {
            templateId = EMPTY;
        }

        String instanceId = readStringExtra(extras, INSTANCE_ID);
        String category = readStringExtra(extras, CATEGORY);
        String queueName = readStringExtra(extras, QUEUE_NAME);

        // The event name comes from the category extra. The instance id and queue name default to
        // EMPTY when absent.
        return DecisionflowEvent.builder().templateId(templateId)
                .instanceId(instanceId).abTestGroupName(abGroup).name(category).queueName(queueName)
                .shouldBeDispatchedToActiveInstances(readBooleanExtra(extras, SHOULD_BE_DISPATCHED_TO_ACTIVE_INSTANCES))
                .data(eventData).build();
    }

    /**
     * 快速通道初始化事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent fastChannelInitEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildFastChannelInitEvent());
    }

    /**
     * ids资源刷新事件
     *
     * @param resourceId 资源id
     * @return 优先级事件
     */
    public static PriorityDfEvent idsResourceRefreshedEvent(String resourceId) {
        // A single-entry map, so the capacity is set to 1.
        Map<String, Object> dfEventData = new HashMap<>(1);
        dfEventData.put(RESOURCE_ID, resourceId);
        return lowestPriorityEvent(DecisionflowEvent.builder().name(IDS_RESOURCE_REFRESHED_EVENT)
                .data(dfEventData).build());
    }

    /**
     * 主进程初始化事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent mainProcessInitEvent() {
        return lowPriorityEvent(DecisionflowEvent.builder().name(MAIN_PROCESS_INIT_EVENT)
                .build());
    }

    /**
     * 数据库迁移事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent migrateDatabaseEvent() {
        return lowestPriorityEvent(DfEventConsumer.buildMigrateDatabaseEvent());
    }

    /**
     * rebindCa 事件
     *
     * @return 优先级事件
     */
    public static PriorityDfEvent rebindCaCategoryEvent() {
        // The data carries only the category, and the event is built without a name.
        final int maxSize = 1;
        Map<String, Object> dfEventData = new HashMap<>(maxSize);
        dfEventData.put(CATEGORY, REBIND_CA_EVENT);
        return mediumPriorityEvent(DecisionflowEvent.builder().data(dfEventData).build());
    }

    public static PriorityDfEvent registerBroadcastEvent() {
        return lowPriorityEvent(DecisionflowEvent.builder().name("RegisterBroadcastEvent").build());
    }

    public static PriorityDfEvent systemReadyLowPriorityEvent() {
        return lowPriorityEvent(DecisionflowEvent.builder().name(SYSTEM_READY_EVENT).build());
    }

    /**
     * 标记回调事件
     *
     * @param eventData 事件数据
     * @param ca        回调对象
     * @return 优先级事件
     */
    public static PriorityDfEvent callbackEvent(Map<String, Object> eventData, IDecisionCallback ca) {
        // This writes into the given map, so the map must be mutable. The raw IDecisionCallback is
        // stored here, not a DecisionflowCallback wrapper.
        eventData.put(CALLBACK, ca);
        return mediumPriorityEvent(DecisionflowEvent.builder().data(eventData).build());
    }

    private static boolean readBooleanExtra(Map<String, Object> extras, String key) {
        final Object dispatch = extras.get(key);
        // A missing or non-Boolean value counts as true, so events dispatch to active instances
        // unless the extra is explicitly false.
        return dispatch instanceof Boolean ? (Boolean) dispatch : true;
    }

    private static String readStringExtra(Map<String, Object> extras, String key) {
        final Object value = extras.get(key);
        // Non-String values, including null, are read as EMPTY, so the builder never receives a
        // null string from this helper.
        return value instanceof String ? (String) value : EMPTY;
    }

    /**
     * Priority 2; the four levels used here are 0 lowest, 1 low, 2 medium and 3 high.
     */
    public static PriorityDfEvent mediumPriorityEvent(@NonNull DecisionflowEvent event) {
        return new PriorityDfEvent(event, 2);
    }

    public static PriorityDfEvent highPriorityEvent(@NonNull DecisionflowEvent event) {
        return new PriorityDfEvent(event, 3);
    }

    public static PriorityDfEvent lowPriorityEvent(@NonNull DecisionflowEvent event) {
        return new PriorityDfEvent(event, 1);
    }

    private static PriorityDfEvent lowestPriorityEvent(@NonNull DecisionflowEvent event) {
        return new PriorityDfEvent(event, 0);
    }
}
