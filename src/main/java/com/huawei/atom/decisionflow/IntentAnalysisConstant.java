/*
 * Holds shared string constants for intent analysis: event names, identifier strings, a version
 * string and the name of a profile query API. Several values repeat those in SuggestionConstant,
 * and the class declares only constants.
 */
package com.huawei.atom.decisionflow;

public class IntentAnalysisConstant {
    public static final String DISTRIBUTE_EVENT = "DistributeEvent";
    public static final String NATIVE_INTENTION_ANALYSIS = "NativeIntentionAnalysis";
    public static final String HI_SUGGESTION_APP = "HiSuggestionAPP";
    public static final String CA_NAME = "CA";
    public static final String VERSION = "1.0.0";
    public static final String UNLOCK_EVENT = "UnlockEvent";
    public static final String APP_UNLOAD_EVENT = "AppUnloadEvent";
    public static final String HI_SUGGESTION_HM = "HiSuggestionHm";
    // profile相关的查询接口
    public static final String QUERY_ROUTINE = "huawei.decision.profile.queryRoutine";
}
