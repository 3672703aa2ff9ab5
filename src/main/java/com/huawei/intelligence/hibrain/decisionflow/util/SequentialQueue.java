/*
 * Runs queued elements one at a time through a handler, even when handling an element finishes
 * asynchronously. The processLock flag marks the single active drainer: a caller wins it with
 * tryLockToProcess, then processAll polls and handles entries until the queue is empty or the
 * handler returns a completion stage. In the second case draining resumes from that stage's
 * callback, and the flag stays set meanwhile. queueLock guards the underlying queue for offer,
 * isEmpty and poll.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.ToString;

/**
 * 异步顺序执行队列
 *
 * @param <E> queue entry type
 */
@ToString
public class SequentialQueue<E> {
    public SequentialQueue() {

    }

    public SequentialQueue(@NonNull Queue<E> queue) {
        this.queue = queue;
    }

    /**
     * 处理队列中所有元素
     *
     * @param handler 单次处理函数回调，返回值代表本次元素处理完成的异步完成信号
     */
    public void processAll(@NonNull Function<E, Optional<CompletionStage<?>>> handler) {
        // Callers must first win tryLockToProcess. The flag then stays set across asynchronous
        // pauses and is cleared only on an empty queue, a thrown exception or a failed stage.
        Assert.assertTrue(processLock.get(),
            "Only could process when hold the lock. You should call tryLockToProcess successfully firstly");
        E entry;
        while (true) {
            entry = runGuarded(this::poll);
            if (entry == null) {
                break;
            }
            E polled = entry;
            Optional<CompletionStage<?>> maybeFuture = runGuarded(() -> handler.apply(polled));
            if (maybeFuture.isPresent()) {
                maybeFuture.get().whenComplete(createCompletionCallback(handler));
                // Stop and keep the flag set, so the next entry is handled only after this stage
                // completes and the order is kept.
                break;
            }
        }
        // A null entry means poll returned with queueLock still held. The flag is cleared before
        // the queue is unlocked, so an offer blocked on queueLock then finds the flag free, and
        // its caller's tryProcess can start a new drain instead of leaving the element stranded.
        // The lock and unlock happen in this same call, on the owning thread, as ReentrantLock
        // requires.
        if (entry == null) {
            releaseProcessLock();
            queueLock.unlock();
        }
    }

    /**
     * 判断队列是否为空
     *
     * @return true if queue is empty, otherwise false
     */
    public boolean isEmpty() {
        queueLock.lock();
        try {
            return queue.isEmpty();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 判断当前队列是否进入处理状态
     *
     * @return true for processing, otherwise false
     */
    public boolean isProcessing() {
        return processLock.get();
    }

    /**
     * 供仅入队和尝试触发调用者使用，若尝试获取处理锁成功则进行消息处理
     *
     * @param handler 单次处理函数回调，返回值代表本次元素处理完成的异步完成信号
     */
    public void tryProcess(Function<E, Optional<CompletionStage<?>>> handler) {
        if (tryLockToProcess()) {
            processAll(handler);
        }
    }

    /**
     * 将元素添加到队列
     *
     * @param element 队列元素
     */
    public void offer(E element) {
        queueLock.lock();
        try {
            queue.offer(element);
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 尝试获取处理锁，只有获取成功的请求才能触发处理消息队列
     *
     * @return true if successful, otherwise false
     */
    public boolean tryLockToProcess() {
        return processLock.compareAndSet(false, true);
    }

    /**
     * For a non-null element the lock is released at once. For an empty queue it is deliberately
     * left held, and processAll releases it after clearing the process flag.
     */
    private E poll() {
        queueLock.lock();
        E entity = queue.poll();
        if (entity != null) {
            queueLock.unlock();
        }
        return entity;
    }

    private void releaseProcessLock() {
        Assert.assertTrue(processLock.compareAndSet(true, false), "Fail to unlock process, wrong lock usage?");
    }

    /**
     * If poll or the handler throws, the flag is cleared so later tryLockToProcess calls can still
     * succeed. The polled element is not put back, and the exception reaches the caller.
     */
    private <T> T runGuarded(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            // in case of some exception blocking the whole queue.
            releaseProcessLock();
            throw e;
        }
    }

    private <T> BiConsumer<T, Throwable> createCompletionCallback(Function<E, Optional<CompletionStage<?>>> handler) {
        return (dumbResult, exceptionInFuture) -> onProcessComplete(handler, dumbResult, exceptionInFuture);
    }

    /**
     * A failed stage clears the flag without draining further, so the remaining entries wait for
     * the next successful tryLockToProcess. The stage's result value is ignored.
     */
    private void onProcessComplete(Function handler, Object dumbResult, Throwable exceptionInFuture) {
        if (exceptionInFuture == null) {
            processAll(handler);
        } else {
            releaseProcessLock();
        }
    }

    private Queue<E> queue = new LinkedList<>();
    /**
     * Held only for single queue operations, except in the gap between an empty poll and the
     * clearing of processLock.
     */
    private Lock queueLock = new ReentrantLock();
    private AtomicBoolean processLock = new AtomicBoolean(false);
}
