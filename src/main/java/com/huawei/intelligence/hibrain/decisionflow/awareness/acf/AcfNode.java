/*
 * Base type for the nodes of an arbitrary composed fence tree. Each node keeps the fence it
 * belongs to and its parent, and subclasses supply visiting, validation, firing, reset and
 * teardown. A trigger climbs the tree through onTriggered until the root reports it to the fence.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import java.io.Serializable;

/**
 * Node of arbitrary composed fence.
 */
public abstract class AcfNode implements Serializable {
    private static final long serialVersionUID = 1L;

    protected ArbitraryComposedFence acf;

    protected AcfNode parent;

    public AcfNode(ArbitraryComposedFence acf) {
        this.acf = acf;
    }

    public abstract void accept(Visitor visitor);

    public abstract void checkSanity();

    public abstract void destroy();

    public abstract void fire();

    public ArbitraryComposedFence getAcf() {
        return acf;
    }

    public AcfNode getParent() {
        return parent;
    }

    public abstract void onChildTriggered(AcfNode fromChild);

    protected void onTriggered() {
        // A null parent marks the root. AcfParser sets a parent only when it combines two nodes
        // under a logic node, so the node left as the fence root has none.
        if (parent == null) {
            acf.onTriggered();
        } else {
            parent.onChildTriggered(this);
        }
    }

    public abstract void reset();

    public void setAcf(ArbitraryComposedFence acf) {
        this.acf = acf;
    }

    public void setParent(AcfNode parent) {
        this.parent = parent;
    }
}
