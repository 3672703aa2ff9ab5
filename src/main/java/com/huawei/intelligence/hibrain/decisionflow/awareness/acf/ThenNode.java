/*
 * Builds the THEN behaviour of an ACF tree. Firing the node fires only the left subtree, and the
 * right subtree starts only when a left trigger reaches onPendingTriggerNotMatch while the node is
 * pending. The ACF's triggering mode decides what happens then. SEQUENTIAL starts the right
 * subtree once. PARALLEL starts it again for every left trigger. PREEMPTIVE destroys the running
 * right subtree and starts it again.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

/**
 * ThenNode用来表示THEN，左子树表示Left，右子树表示Right，
 * Left触发后，可以触发多次Right；BufferedNode中将Right触发记录缓存，并根据不同的触发模式进行触发决策，
 * 即是否允许触发Right及Right是否需要重新激活。
 *
 * 决策逻辑见onPendingTriggerNotMatch的实现。
 */
public class ThenNode extends BufferedNode {
    private static final long serialVersionUID = 1L;

    public ThenNode(ArbitraryComposedFence acf) {
        super(acf);
    }

    /**
     * 激活Left子树，Left子树会将当前在等待的叶子结点激活。
     */
    @Override
    public void fire() throws DecisionflowException {
        checkSanity();

        // Only the left side is activated here; the right child stays idle until a left trigger
        // arrives.
        leftChild.fire();
    }

    /**
     * Left触发后，Right在pending的情况下，按触发模式决定是否触发Right及Right是否需要重新激活。
     */
    @Override
    protected void onPendingTriggerNotMatch(AcfNode fromChild) {
        if (isPending && isLeftChildTriggered(fromChild)) {
            switch (acf.getTriggeringMode()) {
                case SEQUENTIAL:
                    if (pendingTriggerQueue.isEmpty()) {
                        addPendingTrigger(fromChild, false);
                        rightChild.fire();
                    }
                    // Cleared even when the queue already held a trigger, so in this mode later
                    // left triggers are ignored until isPending becomes true again.
                    isPending = false;
                    break;

                case PARALLEL:
                    addPendingTrigger(fromChild, false);
                    rightChild.fire();
                    break;

                case PREEMPTIVE:
                    addPendingTrigger(fromChild, true);
                    rightChild.destroy();
                    rightChild.fire();
                    break;

                default:
                    // Any mode other than these three fails here; the method declares no throws,
                    // so DecisionflowException is unchecked.
                    throw new DecisionflowException("Triggering mode is not support.");
            }
        }
    }
}
