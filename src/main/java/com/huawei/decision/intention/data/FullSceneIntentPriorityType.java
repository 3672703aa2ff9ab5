/*
 * Gives each multi-voice decision priority level its lowercase string, plus a DEFAULT_ENUM
 * fallback.
 */
package com.huawei.decision.intention.data;

/**
 * 全场景多语音决策意图优先级
 */
public enum FullSceneIntentPriorityType {

    /**
     * 低优先级
     */
    LOW("low"),

    /**
     * 高优先级
     */
    HIGH("high"),

    /**
     * 中间优先级
     */
    MEDIUM("medium"),

    /**
     * 默认枚举值
     */
    DEFAULT_ENUM("");

    /**
     * The constants are declared LOW, HIGH, MEDIUM, so ordinal() and compareTo do not rank them by
     * priority.
     */
    private String fullSceneIntentPriority;

    FullSceneIntentPriorityType(String fullSceneIntentPriority) {
        this.fullSceneIntentPriority = fullSceneIntentPriority;
    }

    public String getFullSceneIntentPriority() {
        return fullSceneIntentPriority;
    }
}
