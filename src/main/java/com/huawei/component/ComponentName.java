/*
 * Lists the known components, each mapped to the fully qualified name of its entry class. getValue
 * and toString both return that name, so logging a constant or concatenating it into a string
 * prints the class name rather than the constant name. Nothing here checks that the named class
 * exists.
 */
package com.huawei.component;

/**
 * Component name, holding the entry class name of each component. <p>. Component type reference
 * {@link ComponentType}.
 */
public enum ComponentName {
    DECISION("com.huawei.decision.integration.RuleEngineEntrance"),

    FORECAST("com.huawei.forecast.ForecastEntrance"),

    NETWORK("com.huawei.atom.network.Network"),
    BROADCAST("com.huawei.atom.broadcast.Broadcast"),
    CONTEXT_AWARENESS("com.huawei.atom.awareness.ca.ContextAwareness"),
    TIME_AWARENESS("com.huawei.atom.awareness.time.TimeAwareness"),

    DECISIONFLOW("com.huawei.atom.decisionflow.Decisionflow"),
    DECISIONFLOW_AWARENESS("com.huawei.agent.DecisionflowAwareness"),
    DEVICE_PROFILE("com.huawei.profile.DeviceProfileCpt"),

    CONTENT_SENSOR("com.huawei.contentsensor.ContentSensor"),

    SWITCH_MANAGE("com.huawei.polymeric.switchmanage.SwitchManage"),
    IDS_CHANNEL("com.huawei.polymeric.idschannel.IdsChannel"),
    DIS("com.huawei.dis.Dis"),
    RESOURCE("com.huawei.decision.resource.ResourceManagement"),
    IDS_BUSINESS_RESOURCE("com.huawei.decision.resource.IdsBusinessManagement"),

    LMT("com.huawei.agent.Lmt"),
    INTELLIGENT("com.huawei.agent.Intelligent"),
    DIRECT_SERVICE("com.huawei.agent.DirectService"),
    TV_SCENE_GUIDE("com.huawei.agent.TvSceneGuideAgent"),
    TV_INTELLIGENT("com.huawei.agent.TvIntelligentAgent"),
    HIPLAY("com.huawei.agent.HiPlay"),
    FA_SERVICE_FLOW("com.huawei.agent.FaServiceflow"),
    INTENT_DECISION("com.huawei.agent.HiVoiceIntentDecision"),
    RECOMMEND("com.huawei.agent.Recommend"),
    RECOMMEND_EXTEND("com.huawei.agent.RecommendExtend"),
    UNVERSAL_PAYMENT("com.huawei.agent.UniversalPayment"),
    ASR("com.huawei.asr.Asr"),
    EARPHONE_DENOISING("com.huawei.agent.EarphoneDenoising"),
    WISDOM_MANAGER("com.huawei.agent.WisdomManager"),
    HOSP("com.huawei.hosp.Hosp"),
    SUGGESTION("com.huawei.agent.Suggestion"),
    VOICE_TIPS("com.huawei.agent.VoiceTipsAgent"),
    VOICE_CAR_EVENT("com.huawei.agent.VoiceCarAgent"),
    UNIVERSAL_CODE_SCAN("com.huawei.agent.UniversalCodeScan"),
    INTERNAL_MIDNIGHT_TIME("com.huawei.agent.InternalRegisterMidnightTimeFence"),
    ABILITY_KIT_KIT_MANAGER("com.huawei.atom.abilitykit.AbilityKitManager"),
    PPS_ADS_RERANK("com.huawei.ppsrecommend.PpsRerank"),
    QUERY_INTENT_SERVICE("com.huawei.servicesrecommend.QueryIntentServices"),
    RECOMMEND_SERVICE("com.huawei.servicesrecommend.RecommendServices"),
    RECOMMEND_SYSTEM("com.huawei.recommendsystem.RecommendSystem"),
    REC_ENGINE("com.huawei.recengine.RecEngine");

    /**
     * Set once in the constructor and never changed by the code here.
     */
    private String value;

    ComponentName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
