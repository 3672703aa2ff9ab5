/*
 * Callbacks that tell an owner an instance was updated, removed or offloaded; only
 * onInstanceUpdated must be implemented, and the other two do nothing by default. andThen joins
 * two listeners into a CompositeListener that passes each callback to the first and then the
 * second, so a.andThen(b).andThen(c) calls a, b, c in that order. InstanceCamera lets the caller
 * hand over an instance's state as something that writes itself to a stream.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.io.IOException;
import java.io.OutputStream;

public interface DecisionflowInstanceStateListener {

    @FunctionalInterface
    interface InstanceCamera {
        /**
         * Implementations stream the state into os; an IOException goes back to whoever asked for
         * the write.
         */
        void write(OutputStream os) throws IOException;
    }

    /**
     * After the instance update the state (generated from events), it needs to notify the manager
     * to manipulate the instance(destroy/offload/persist).
     *
     * @param instance       the updated instance.
     * @param instanceCamera writes the state of the instance.
     */
    void onInstanceUpdated(DecisionflowInstance instance, InstanceCamera instanceCamera);

    default void onInstanceRemoved(DecisionflowInstance instance){

    }

    default void onInstanceOffloaded(DecisionflowInstance instance){

    }

    /**
     * Nothing is copied: the composite holds this listener and next as they are.
     */
    default DecisionflowInstanceStateListener andThen(DecisionflowInstanceStateListener next) {
        return new CompositeListener(this, next);
    }

    class CompositeListener implements DecisionflowInstanceStateListener {
        private DecisionflowInstanceStateListener first;
        private DecisionflowInstanceStateListener second;

        public CompositeListener(final DecisionflowInstanceStateListener first, final DecisionflowInstanceStateListener second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void onInstanceUpdated(DecisionflowInstance instance, InstanceCamera instanceCamera) {
            // The order is fixed, and if the first listener throws, the second is not called for
            // that event.
            this.first.onInstanceUpdated(instance, instanceCamera);
            this.second.onInstanceUpdated(instance, instanceCamera);
        }

        @Override
        public void onInstanceRemoved(DecisionflowInstance instance) {
            this.first.onInstanceRemoved(instance);
            this.second.onInstanceRemoved(instance);
        }

        @Override
        public void onInstanceOffloaded(DecisionflowInstance instance) {
            this.first.onInstanceOffloaded(instance);
            this.second.onInstanceOffloaded(instance);
        }
    }
}
