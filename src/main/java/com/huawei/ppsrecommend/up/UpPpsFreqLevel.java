/*
 * Maps each frequency level string, p1 through p5 and pe, to a float priority falling from 1.00
 * for p1 to 0.00 for pe.
 */
package com.huawei.ppsrecommend.up;

public enum UpPpsFreqLevel {
    P1("p1", 1.00f),
    P2("p2", 0.75f),
    P3("p3", 0.50f),
    P4("p4", 0.25f),
    P5("p5", 0.10f),
    PE("pe", 0.00f);

    private final String level;
    private final float priority;

    UpPpsFreqLevel(String level, float priority) {
        this.level = level;
        this.priority = priority;
    }

    public String getLevel() {
        return level;
    }

    public float getPriority() {
        return priority;
    }
}
