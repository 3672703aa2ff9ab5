/*
 * Walks the tree and has each volatile atomic fence node re-register its fence; other nodes are
 * ignored.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

public class ReRegisterVolatileFencesVisitor implements Visitor {
    @Override
    public void visit(AcfNode acfNode) {
        if (acfNode instanceof AtomicFenceNode) {
            ((AtomicFenceNode) acfNode).reRegisterVolatileFence();
        }
    }
}
