/*
 * Abstract binary node that queues triggers from one child until a trigger from the other child
 * arrives, then consumes the oldest queued entry and triggers. Subclasses choose what a mismatch
 * does in onPendingTriggerNotMatch, and they can queue the trigger through addPendingTrigger.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.utils.log.Logger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

import lombok.Getter;
import lombok.Setter;

public abstract class BufferedNode extends LogicFenceNode {
    private static final String TAG = "BufferedNode";
    private static final long serialVersionUID = 1L;
    /**
     * Created lazily on the first child trigger, so it may be null until then; destroy checks for
     * that.
     */
    protected Queue<PendingTrigger> pendingTriggerQueue;
    protected boolean isPending = true;

    public BufferedNode(ArbitraryComposedFence acf) {
        super(acf);
    }

    @Override
    public void destroy() {
        if (pendingTriggerQueue != null) {
            pendingTriggerQueue.clear();
        }

        super.destroy();
    }

    /**
     * Example: the left child fires with an empty queue, so there is no match and the subclass
     * decides. If it queued the left entry, a later right trigger finds that entry at the head,
     * removes it and triggers this node.
     */
    @Override
    public void onChildTriggered(AcfNode fromChild) {
        needPendingTriggerQueue();
        super.onChildTriggered(fromChild);

        if (isMatch(fromChild)) {
            pollPendingTrigger();
            onTriggered();
        } else {
            onPendingTriggerNotMatch(fromChild);
        }
    }

    @Override
    public void reset() {
        super.reset();
        isPending = true;
    }

    /**
     * needCleanPendingTrigger drops earlier entries so that only this trigger stays queued; the
     * queue must already exist.
     */
    protected void addPendingTrigger(AcfNode fromChild, boolean needCleanPendingTrigger) {
        PendingTrigger pendingTrigger = new PendingTrigger();
        if (isLeftChildTriggered(fromChild)) {
            pendingTrigger.setLeftChildTriggered(true);
        } else {
            pendingTrigger.setRightChildTriggered(true);
        }

        if (needCleanPendingTrigger) {
            pendingTriggerQueue.clear();
        }

        if (!pendingTriggerQueue.offer(pendingTrigger)) {
            Logger.debug(TAG, "add pending trigger failed");
        }
    }

    /**
     * Only the head is compared, and a match needs it to come from the opposite child, so two left
     * triggers in a row do not match.
     */
    protected boolean isMatch(AcfNode fromChild) {
        PendingTrigger pendingTrigger = pendingTriggerQueue.peek();
        if (pendingTrigger == null) {
            return false;
        }

        return isLeftChildTriggered(fromChild) ? pendingTrigger.isRightChildTriggered() : pendingTrigger.isLeftChildTriggered();
    }

    protected void needPendingTriggerQueue() {
        if (pendingTriggerQueue == null) {
            pendingTriggerQueue = new LinkedList<>();
        }
    }

    protected abstract void onPendingTriggerNotMatch(AcfNode fromChild);

    protected void pollPendingTrigger() {
        PendingTrigger lastPendingTrigger = pendingTriggerQueue.poll();
        if (lastPendingTrigger == null) {
            Logger.debug(TAG, "pending trigger should not be null");
        }
    }

    protected static class PendingTrigger implements Serializable {
        private static final long serialVersionUID = 1L;
        @Getter
        @Setter
        private boolean isLeftChildTriggered;
        @Getter
        @Setter
        private boolean isRightChildTriggered;
    }
}
