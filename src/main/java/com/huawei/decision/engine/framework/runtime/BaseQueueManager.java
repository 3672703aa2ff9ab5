/*
 * Runs one background worker thread that takes items of type T from a bounded queue and passes
 * each to the subclass's handleItem, one at a time, in arrival order. Producers call addFact2,
 * which never blocks. start launches the worker, or relaunches it if it has finished. stop clears
 * the running flag, which the worker checks before each take. A RuntimeException from handleItem
 * is logged, and the loop goes on to the next item.
 */
package com.huawei.decision.engine.framework.runtime;

import android.support.annotation.Nullable;

import com.huawei.common.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseQueueManager<T> {

    /**
     * Capacity 1200: once 1200 items are waiting, offer in addFact2 rejects the next one.
     */
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>(1200);

    private BaseQueueManager<T>.WorkThread workThread;

    private boolean running;

    private String tag;

    public BaseQueueManager(String tag) {
        this.tag = tag;
        running = false;
        workThread = new WorkThread();
    }

    /**
     * take blocks until an item arrives. On interruption it logs and returns null, which the
     * worker loop skips.
     */
    @Nullable
    private T takeNext() {
        try {
            return queue.take();
        }
        catch (InterruptedException e) {
            Logger.error(tag, "getNext InterruptedException");
        }
        return null;
    }

    public void addFact2(T data) {
        Logger.debug(tag, "addFact() = %s", data);
        // offer returns false instead of waiting when the queue is full, so the item is dropped
        // with only a warning.
        boolean isAdd = queue.offer(data);
        if (!isAdd) {
            Logger.warn(tag, "addFact() fail because of queue size exceed !!");
        }
    }

    public void start() {
        if (!running) {
            running = true;
        }
        // A Thread can be started only once. A finished worker is replaced by a new one before
        // start, and a live one is left alone, so repeated start calls do not throw.
        if (!workThread.isAlive()) {
            if (workThread.getState() == Thread.State.TERMINATED) {
                workThread = new WorkThread();
            }
            workThread.start();
        }
    }

    public void stop() {
        running = false;
    }

    private class WorkThread extends Thread {
        boolean shouldRun() {
            return running;
        }

        @Override
        public void run() {
            // The flag is read only between items, so after stop the loop ends once the pending
            // take returns and that item is handled.
            while (shouldRun()) {
                T t = takeNext();
                if (t == null) {
                    continue;
                }
                try {
                    handleItem(t);
                } catch (RuntimeException e) {
                    Logger.error(tag, "handleItem RuntimeException");
                }
            }
        }
    }


    /**
     * Runs on the worker thread only, never concurrently with itself.
     */
    protected abstract void handleItem(T data);
}
