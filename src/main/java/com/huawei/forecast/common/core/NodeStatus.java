/*
 * Immutable pair of tree depth and node-list index; both are final and set only by the
 * constructor, so a new instance is needed to change either.
 */
package com.huawei.forecast.common.core;

/**
 * A tree node waiting to be split while a tree grows: its depth, getDepth(), and its index in the node list,
 * getIndex().
 */
public final class NodeStatus {
    private final int depth;
    private final int index;

    public NodeStatus(int depth, int index) {
        this.depth = depth;
        this.index = index;
    }

    public int getDepth() {
        return depth;
    }

    public int getIndex() {
        return index;
    }
}
