/*
 * Callbacks that DecisionflowInstance fires while running: start on the first event, receipt and
 * handling of each event, each node transfer, finish when the node stack empties, and failure on a
 * runtime exception. onNodeEntered, onNodeExited and onActionExecuted are not called from
 * DecisionflowInstance. NO_OP gives an implementation that ignores every callback.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;

public interface DecisionflowInstanceExecutionListener {
    void onInstanceStarted(DecisionflowInstance instance);

    void onInstanceFinished(DecisionflowInstance instance);

    /**
     * The source is always the node that just transferred; the target may be a pending node
     * resumed because the source finished without naming a target.
     */
    void onNodeTransferred(String sourceNodeId, String targetNodeId);

    void onNodeEntered(String nodeId);

    void onEventReceived(DecisionflowInstance instance, DecisionflowEvent event);

    void onInstanceFailed(DecisionflowInstance instance, Throwable cause);

    void onNodeExited(String nodeId);

    void onEventHandled(DecisionflowInstance instance, boolean isEventConsumed);

    void onActionExecuted(String nodeId, Action action);

    /**
     * Every method body is empty, so it can serve where progress reporting is not needed.
     */
    DecisionflowInstanceExecutionListener NO_OP = new DecisionflowInstanceExecutionListener() {
        @Override
        public void onInstanceStarted(DecisionflowInstance instance) {
        }

        @Override
        public void onInstanceFinished(DecisionflowInstance instance) {
        }

        @Override
        public void onNodeTransferred(String sourceNodeId, String targetNodeId) {
        }

        @Override
        public void onNodeEntered(String nodeId) {
        }

        @Override
        public void onEventReceived(DecisionflowInstance instance, DecisionflowEvent event) {
        }

        @Override
        public void onInstanceFailed(DecisionflowInstance instance, Throwable cause) {
        }

        @Override
        public void onNodeExited(String nodeId) {
        }

        @Override
        public void onEventHandled(DecisionflowInstance instance, boolean isEventConsumed) {
        }

        @Override
        public void onActionExecuted(String nodeId, Action action) {
        }
    };
}
