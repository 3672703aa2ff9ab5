package com.huawei.forecast.common.core;

/**
 * A tree node waiting to be split while a tree grows: its depth, a(), and its index in the node list, b().
 */
public final class NodeStatus {
    private final int depth;
    private final int index;

    public NodeStatus(int depth, int index) {
        this.depth = depth;
        this.index = index;
    }

    public int a() {
        return depth;
    }

    public int b() {
        return index;
    }
}
