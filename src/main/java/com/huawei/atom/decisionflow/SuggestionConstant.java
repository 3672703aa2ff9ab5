/*
 * String constants for the suggestion decision flow: the event, scene and intent API names, three
 * request type labels and three query action names, plus identifiers and a version string. Five of
 * these repeat values from IntentAnalysisConstant exactly.
 */
package com.huawei.atom.decisionflow;

public class SuggestionConstant {
    public static final String DISTRIBUTE_EVENT = "DistributeEvent";
    public static final String NATIVE_INTENTION_ANALYSIS = "NativeIntentionAnalysis";
    public static final String HI_SUGGESTION_APP = "HiSuggestionAPP";
    public static final String HI_SUGGESTION_HM = "HiSuggestionHm";
    public static final String VERSION = "1.0.0";
    // 订阅event
    public static final String SUBSCRIBE_EVENTS_API = "huawei.decision.event.subscribeEvents";
    // 退订event事件
    public static final String UNSUBSCRIBE_EVENTS_API = "huawei.decision.event.unsubscribeEvents";
    // 注册场景
    public static final String REGISTER_SCENES_API = "huawei.decision.scene.registerScenes";
    // 取消注册场景
    public static final String UNREGISTER_SCENES_API = "huawei.decision.scene.unregisterScenes";
    // 查询event
    public static final String QUERY_EVENTS_API = "huawei.decision.event.queryEvents";
    // 查询场景
    public static final String QUERY_SCENES_API = "huawei.decision.scene.queryScenes";
    // 查询意图
    public static final String QUERY_INTENTS_API = "huawei.decision.intent.queryIntents";
    // 对意图进行排序
    public static final String SORT_INTENTS_API = "huawei.decision.intent.sortIntents";
    /**
     * Type labels; each one has a matching query action below and a matching query API above.
     */
    public static final String EVENT_TYPE = "Event";
    public static final String SCENE_TYPE = "Scene";
    public static final String INTENT_TYPE = "Intent";

    public static final String QUERY_EVENTS_ACTION = "QueryEvents";
    public static final String QUERY_SCENES_ACTION = "QueryScenes";
    public static final String QUERY_INTENTS_ACTION = "QueryIntents";

    /**
     * The private constructor stops instances of this class from being created, so only its static
     * constants can be used.
     */
    private SuggestionConstant() {}
}
