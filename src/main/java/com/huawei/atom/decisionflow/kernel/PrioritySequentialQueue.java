/*
 * Hands a raw PriorityQueue to the SequentialQueue base, so the backing queue orders its head by
 * each element's natural Comparable order.
 */
package com.huawei.atom.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;

import java.util.PriorityQueue;

/**
 * A sequential queue based on {@link PriorityQueue}.
 */
public class PrioritySequentialQueue<E extends Comparable<E>> extends SequentialQueue<E> {
    public PrioritySequentialQueue() {
        super(new PriorityQueue());
    }
}
