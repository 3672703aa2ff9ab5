/*
 * Base for recall tasks. start submits runRecall to the shared RecommendThreadPool. runRecall
 * calls the subclass's execute, logs the outcome and always counts down a one-shot latch.
 * awaitResult blocks the caller on that latch for whatever is left of the timeout, measured from
 * construction. Expected order: construct, withDecayControl, start, then awaitResult.
 */
package com.huawei.recommendsystem.recall.task;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.recall.DecayControl;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.recall.filter.FilterStrategy;
import com.huawei.recommendsystem.utils.RecommendThreadPool;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 默认任务实现，提供召回前的数据请求和召回后的结果返回
 *
 */
public abstract class DefaultRecallTask {
    /**
     * Serves both as the latch count and as the 1 ms minimum wait in awaitResult.
     */
    protected static final int DEFAULT_PRIORITY = 1;

    private static final String TAG = "DefaultRecallTask";
    /**
     * Counted down once per run, in the finally block, and never reset, so each task instance runs
     * only once.
     */
    protected final CountDownLatch doneLatch = new CountDownLatch(DEFAULT_PRIORITY);
    protected final int maxCount = 20;
    protected final RecallCollection collection;
    /**
     * Taken at construction, not at start, so any time before start counts against the timeout.
     */
    protected final long startTime;
    protected final String source;
    protected final long timeoutMillis;
    protected final FilterStrategy filterStrategy;
    protected DecayControl decayControl;
    /**
     * Written by start and read by awaitResult to cancel the run; it stays null if awaitResult
     * runs before start.
     */
    private Future<?> recallFuture;
    private boolean succeeded = false;

    /**
     * 构造
     *
     * @param source        数据来源
     * @param timeoutMillis 超时时间
     * @param collection    召回结果集合
     */
    public DefaultRecallTask(String source, long timeoutMillis, RecallCollection collection) {
        this.source = source;
        this.timeoutMillis = timeoutMillis;
        this.collection = collection;
        this.startTime = System.currentTimeMillis();
        filterStrategy = new FilterStrategy();
    }

    private void runRecall() {
        try {
            // succeeded is set only when execute returns normally. NoSuchElementException and the
            // three checked exceptions are logged; any other runtime exception escapes after the
            // finally block runs.
            execute();
            succeeded = true;
        } catch (NoSuchElementException e) {
            Logger.error(TAG, "recall " + source + " fail:no data");
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "recall " + source + " fail:" + e.getClass().getSimpleName());
        } finally {
            Logger.debug(TAG, String.format(Locale.ROOT, "recall: %-20s %-10s [full process]cost time: %s",
                    source, succeeded ? "success" : "failed", System.currentTimeMillis() - startTime));
            // Counting down in finally releases awaitResult even when execute fails.
            doneLatch.countDown();
        }
    }

    public void start() {
        recallFuture = RecommendThreadPool.getInstance().submit(this::runRecall);
    }

    public String getSource() {
        return source;
    }

    public DefaultRecallTask withDecayControl(DecayControl decayControl) {
        this.decayControl = decayControl;
        return this;
    }

    /**
     * 等待请求结果或者超时
     *
     * @return 超时返回召回源, 否则返回空串
     */
    public String awaitResult() {
        try {
            // Remaining budget: for example, a timeoutMillis of 500 with 350 ms gone since
            // construction leaves 150 ms. An overrun is clamped to 1 ms.
            long timeout = timeoutMillis - (System.currentTimeMillis() - startTime);
            if (timeout <= 0) {
                timeout = DEFAULT_PRIORITY;
            }
            doneLatch.await(timeout, TimeUnit.MILLISECONDS);
            // A non-zero count means execute has not finished. cancel(true) interrupts the worker,
            // and the source is returned so the caller knows which recall timed out.
            if (doneLatch.getCount() != 0) {
                if (recallFuture != null) {
                    recallFuture.cancel(true);
                }
                Logger.error(TAG, "awaitResult " + source + " fail, latch:" + doneLatch.getCount());
                return source;
            }
        } catch (InterruptedException e) {
            // An interrupted wait falls through to the empty-string return, the same value a
            // completed task gives.
            Logger.error(TAG, "awaitResult " + source + " interrupted");
        }
        return "";
    }

    /**
     * execute
     *
     * @throws ExecutionException   ExecutionException
     * @throws InterruptedException InterruptedException
     * @throws TimeoutException     TimeoutException
     */
    abstract protected void execute() throws ExecutionException, InterruptedException, TimeoutException;
}
