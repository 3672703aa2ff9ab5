/*
 * Defines four ordered priority levels, each carrying an integer from 1 to 4 that intValue
 * returns.
 */
package com.huawei.servicesrecommend.common;

public enum InferenceCandidatePriority {
    PRIORITY_ONE(1),
    PRIORITY_TWO(2),
    PRIORITY_THREE(3),
    PRIORITY_FOUR(4);
    private final int name;

    InferenceCandidatePriority(int name) {
        this.name = name;
    }

    public int intValue() {
        return name;
    }
}
