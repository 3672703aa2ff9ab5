/*
 * Keeps one SequentialQueue per name, created on the first enqueue to that name, and lets idle
 * queues be reclaimed. Every read or write of the map and of each holder's access time happens
 * inside the map's own monitor. enqueue stores an element and refreshes the access time.
 * registerHandler refreshes the time and claims the queue's process lock, then drains the queue
 * after leaving the monitor, so a slow handler does not block other names. removeExpired drops
 * holders that are stale, not processing and empty.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * 可内存回收的命名队列组
 *
 * @param <E> queue entry type
 */
public class ReclaimableNamedSequentialQueues<E> implements NamedSequentialQueues<E> {
    @Override
    public void enqueue(@NonNull String queueName, E element) {
        synchronized (queues) {
            QueueHolder<E> holder = queues.get(queueName);
            if (holder == null) {
                holder = new QueueHolder<>();
                queues.put(queueName, holder);
            }
            holder.getQueue().offer(element);
            holder.touch();
        }
    }

    @Override
    public void registerHandler(@NonNull String queueName, Function<E, Optional<CompletionStage<?>>> handler) {
        QueueHolder<E> holder;
        synchronized (queues) {
            holder = queues.get(queueName);
            if (holder == null) {
                // For an unknown name there is nothing to drain: no holder is created and the
                // handler is not kept.
                return;
            }
            holder.touch();
            // If another caller already holds the process lock, that caller keeps draining and
            // will reach this queue's entries, so this call returns without processing.
            if (!holder.getQueue().tryLockToProcess()) {
                return;
            }
        }
        holder.getQueue().processAll(handler);
    }

    public void removeExpired(long timeToLiveInMillis) {
        Assert.assertTrue(timeToLiveInMillis > 0, "timeToLiveInMillis should be larger than 0");
        synchronized (queues) {
            // Example with a TTL of 60000: a holder touched 70 s ago that is idle and empty is
            // removed. One touched exactly 60 s ago is kept, because isWithinTtl compares with <=.
            queues.values().removeIf(queueHolder -> (
                !queueHolder.isWithinTtl(timeToLiveInMillis) &&
                    !queueHolder.getQueue().isProcessing() &&
                    queueHolder.getQueue().isEmpty()));
        }
    }

    /**
     * Plain HashMap, because every method touches it only inside synchronized (queues).
     */
    private final Map<String, QueueHolder<E>> queues = new HashMap<>();

    @Getter
    @ToString
    private static class QueueHolder<E> {
        private SequentialQueue<E> queue = new SequentialQueue<>();
        private long lastAccessEpoch;

        public boolean isWithinTtl(long timeToLiveInMillis) {
            return (System.currentTimeMillis() - lastAccessEpoch) <= timeToLiveInMillis;
        }

        public void touch() {
            lastAccessEpoch = System.currentTimeMillis();
        }
    }
}
