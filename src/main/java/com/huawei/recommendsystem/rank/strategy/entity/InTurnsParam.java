/*
 * Immutable pair of a recall source's quota and weight, set once in the constructor and only read
 * afterwards.
 */
package com.huawei.recommendsystem.rank.strategy.entity;

/**
 * The in-turns rank parameters of one recall source: its quota and its weight.
 */
public class InTurnsParam {
    private final int quota;

    private final int weight;

    public InTurnsParam(int quota, int weight) {
        this.quota = quota;
        this.weight = weight;
    }

    public int getQuota() {
        return quota;
    }

    public int getWeight() {
        return weight;
    }
}
