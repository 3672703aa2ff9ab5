/*
 * Holds two separators, a semicolon and a colon, and four string keys: flight info, scene-based
 * recall parameters, personality-based recall parameters and request content. The private
 * constructor prevents instantiation.
 */
package com.huawei.agent.data;

/**
 * HiSuggestion所使用的常量类
 */
public class HiSuggestionConstant {
    /**
     * 分隔符，分号
     */
    public static final String SEPARATOR_SEMICOLON = ";";

    /**
     * 分隔符，冒号
     */
    public static final String SEPARATOR_COLON = ":";

    /**
     * 行程推荐信息字段
     */
    public static final String FLIGHT_INFO = "flightRecInfo";

    /**
     * 场景召回参数字段
     */
    public static final String SCENE_RECALL = "sceneBasedRecallParameter";

    /**
     * 个性化召回参数字段
     */
    public static final String PERSONALITY_RECALL = "personalityBasedRecallParameter";

    /**
     * 请求内容字段
     */
    public static final String REQUEST_CONTENT = "content";

    private HiSuggestionConstant() {
    }
}
