/*
 * Pairs a DecisionflowEvent with the future its sender waits on; DecisionflowInstance puts that
 * future into the context for nodes and completes it when processing of the event ends.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.util.concurrent.CompletableFuture;

public class DecisionflowInstanceEvent {
    private DecisionflowEvent event;
    private CompletableFuture<Object> resultFuture;

    public DecisionflowInstanceEvent(final DecisionflowEvent originalEvent,
                                     final CompletableFuture<Object> resultFuture) {
        this.event = originalEvent;
        this.resultFuture = resultFuture;
    }

    public DecisionflowEvent getEvent() {
        return event;
    }

    public CompletableFuture<Object> getResultFuture() {
        return resultFuture;
    }

    public void setEvent(final DecisionflowEvent originalEvent) {
        this.event = originalEvent;
    }

    public void setResultFuture(final CompletableFuture<Object> resultFuture) {
        this.resultFuture = resultFuture;
    }

    /**
     * Leaves both fields null, so the setters must run before handling, because handleEvent reads
     * both.
     */
    public DecisionflowInstanceEvent() {
    }
}
