/*
 * Gives each decision-priority constant a string value, with DEFAULT_ENUM mapped to "". No lookup
 * from string to constant is defined, so callers compare against getDecisionPriority().
 */
package com.huawei.decision.intention.data;

/**
 * DecisionPriorityType
 *
 */
public enum DecisionPriorityType {
    LOW("low"),
    HIGH("high"),
    SUGGEST("suggest"),
    NEED_CLARIFY("needClarify"),
    CONFIG_OTHERS("configOthers"),
    CONFIG_OTHERS_NEED_CLARIFY("configOthersNeedClarify"),
    CLARIFIED("clarified"),
    DEFAULT_ENUM("");

    private String decisionPriority;

    DecisionPriorityType(String decisionPriority) {
        this.decisionPriority = decisionPriority;
    }

    public String getDecisionPriority() {
        return this.decisionPriority;
    }
}
