/*
 * Triggers as soon as either child reports a trigger, once the base class confirms that the sender
 * is one of its children.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

public class OrNode extends LogicFenceNode {
    private static final long serialVersionUID = 1L;

    public OrNode(ArbitraryComposedFence acf) {
        super(acf);
    }

    @Override
    public void onChildTriggered(AcfNode fromChild) {
        super.onChildTriggered(fromChild);
        onTriggered();
    }
}
