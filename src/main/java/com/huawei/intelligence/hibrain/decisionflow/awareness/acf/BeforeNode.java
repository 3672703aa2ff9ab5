/*
 * Triggers only when the trigger comes from the left child; a trigger from the right child
 * destroys both subtrees' fences instead.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

public class BeforeNode extends LogicFenceNode {
    private static final long serialVersionUID = 1L;

    public BeforeNode(ArbitraryComposedFence acf) {
        super(acf);
    }

    @Override
    public void onChildTriggered(AcfNode fromChild) {
        super.onChildTriggered(fromChild);

        if (isLeftChildTriggered(fromChild)) {
            onTriggered();
        } else {
            destroy();
        }
    }
}
