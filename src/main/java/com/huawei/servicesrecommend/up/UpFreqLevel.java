/*
 * Immutable levels that pair a level string with a fixed priority number, so levels can be ordered
 * and filtered by comparing priorities instead of the strings.
 */
package com.huawei.servicesrecommend.up;

/**
 * UP frequency levels: each level string with its priority, from 5 for p1 down to 1 for p5; a
 * routine passes a level filter when its priority is at least the filter's.
 */
public enum UpFreqLevel {
    P1("p1", 5),
    P2("p2", 4),
    P3("p3", 3),
    P4("p4", 2),
    P5("p5", 1);

    private final String level;
    private final int priority;

    UpFreqLevel(String level, int priority) {
        this.level = level;
        this.priority = priority;
    }

    public String getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }
}
