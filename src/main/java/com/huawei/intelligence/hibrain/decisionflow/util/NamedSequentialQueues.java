package com.huawei.intelligence.hibrain.decisionflow.util;

import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

/**
 * A set of named queues whose events are processed by handlers registered per queue name.
 */
public interface NamedSequentialQueues<E> {
    /**
     * Enqueue a given event.
     *
     * @param queueName of the queue to be enqueued to
     * @param event the event to be enqueued
     */
    void enqueue(String queueName, E event);

    /**
     * Register an event handler for the queue whose name is as given.
     *
     * @param queueName name of the queue the handler processes
     * @param handler returns an empty Optional if the event is processed in-situ, or
     *                a CompletionStage which completes when the event has been processed.
     */
    void registerHandler(String queueName, Function<E, Optional<CompletionStage<?>>> handler);
}
