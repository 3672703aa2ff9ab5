/*
 * Names six confidence levels with values 5 down to 0, declared from most to least credible, so
 * ordinal order is the reverse of level order.
 */
package com.huawei.decision.intention.data;

/**
 * Confidence level boundary value
 *
 */
public enum ConfidenceLevel {

    /**
     * 完全可信级别的上界
     */
    COMPLETELY_BELIEVABLE_LEVEL(5),
    /**
     * 相对可信级别的上界
     */
    RELATIVELY_CREDIBLE_LEVEL(4),
    /**
     * 部分可信级别的上界
     */
    PARTIALLY_TRUSTED_LEVEL(3),
    /**
     * 几乎可信级别的上界
     */
    FEW_CREDIBLE_LEVEL(2),
    /**
     * 相对不可信级别的上界
     */
    RELATIVELY_UNRELIABLE_LEVEL(1),
    /**
     * 不可信级别的上界
     */
    UNTRUSTWORTHY_LEVEL(0);

    /**
     * Read through getLevel. Each constant's comment calls this value the upper bound of its band.
     */
    private int level;

    ConfidenceLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
