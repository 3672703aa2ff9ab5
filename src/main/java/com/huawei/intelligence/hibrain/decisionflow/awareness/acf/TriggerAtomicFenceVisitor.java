/*
 * A tree visitor that finds the atomic fence nodes in charge of one fence id and makes each of
 * them report itself as triggered.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

/**
 * Visitor的一个实现，用于触发AcfTree上注册Fence回调的结点。
 */
public class TriggerAtomicFenceVisitor implements Visitor {
    private String fenceId;

    public TriggerAtomicFenceVisitor(String fenceId) {
        this.fenceId = fenceId;
    }

    /**
     * 找到原子栅栏结点，并且被监听的Fence是自己。触发传null。
     */
    @Override
    public void visit(AcfNode acfNode) {
        // Any other node type is passed over with no effect, so the visitor can be applied to
        // every node of a tree.
        if ( acfNode instanceof  AtomicFenceNode ) {
            AtomicFenceNode atomicFenceNode = (AtomicFenceNode) acfNode;
            if ( atomicFenceNode.isInChargeOf(fenceId) )
                atomicFenceNode.onChildTriggered(null);
        }
    }
}
