/*
 * Runs queued tasks one after another on a single background thread. Callers put Runnables into an
 * unbounded queue, and startTakeLoop submits one looping consumer to a single-thread executor.
 * That consumer blocks on the queue and runs each task in arrival order until stopTakeLoop
 * interrupts it. Tasks still queued stay through a stop and restart unless clear is called.
 */
package com.huawei.hiai.pdk.dataupload.image;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ImageUploadDispatcher
 */
public class ImageUploadDispatcher {
    private static final String TAG = "ImageUploadDispatcher";

    /**
     * Created without a capacity, so put does not wait for free space.
     */
    private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<>();
    private Executor mSingleExecutors = Executors.newSingleThreadExecutor();
    private TakeRunnable mTakeRunnable;

    private class TakeRunnable implements Runnable {
        private static final String TAG = "TakeRunnable";
        private BlockingQueue<Runnable> mBlockingQueue;
        private Thread mThread;

        /**
         * Volatile so the value written by the thread calling stop is seen by the loop thread.
         */
        private volatile boolean isStop = false;

        TakeRunnable(BlockingQueue<Runnable> blockingQueue) {
            this.mBlockingQueue = blockingQueue;
        }

        @Override
        public void run() {
            try {
                mThread = Thread.currentThread();
                while (!isStop) {
                    // Blocks until a task arrives. An interrupt while waiting throws
                    // InterruptedException, which leaves the loop and ends run.
                    Runnable takeRunnable = mBlockingQueue.take();
                    HiAILog.i(TAG, "TakeRunnable loop next.");
                    try {
                        takeRunnable.run();
                    } catch (RuntimeException e) {
                        HiAILog.e(TAG, "TakeRunnable task occurs RuntimeException");
                    }
                }
            } catch (InterruptedException e) {
                HiAILog.e(TAG, "TakeRunnable run  occurs InterruptedException");
            }
            HiAILog.i(TAG, "TakeRunnable run end.");
        }

        public void stop() {
            // mThread is set only once run has started on the executor, so before that this call
            // changes nothing.
            if (mThread != null) {
                mThread.interrupt();
                isStop = true;
            }
        }
    }

    public void clear() {
        mBlockingQueue.clear();
    }

    public int getQueueSize() {
        return mBlockingQueue.size();
    }

    public void put(Runnable runnable) {
        try {
            mBlockingQueue.put(runnable);
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "Put occurs InterruptedException.");
        }
    }

    /**
     * start takeLoop
     */
    public synchronized void startTakeLoop() {
        // Repeated calls while a loop exists do nothing, so only one consumer drains the queue at
        // a time.
        if (mTakeRunnable == null) {
            mTakeRunnable = new TakeRunnable(mBlockingQueue);
            mSingleExecutors.execute(mTakeRunnable);
        }
    }

    /**
     * stop takeLoop
     */
    public synchronized void stopTakeLoop() {
        if (mTakeRunnable != null) {
            mTakeRunnable.stop();
            // After this reset, a later startTakeLoop submits a new consumer to the same
            // single-thread executor, which starts only once the old loop has returned.
            mTakeRunnable = null;
        }
    }
}
