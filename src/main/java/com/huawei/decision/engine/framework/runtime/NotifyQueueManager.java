/*
 * Queues Notify objects and runs each one's execute on the BaseQueueManager worker thread, so
 * enqueue returns without running the notification. Items enqueued before start wait until start
 * is called. Items beyond the queue capacity of 1200 are dropped with a warning rather than
 * blocking the caller.
 */
package com.huawei.decision.engine.framework.runtime;

import android.support.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Notify;

public final class NotifyQueueManager {

    private static final String TAG = "NotifyQueueManager";

    private BaseQueueManager<Notify> queueManager = new BaseQueueManager<Notify>(TAG) {
        @Override
        protected void handleItem(Notify data) {
            dispatchNotify(data);
        }
    };

    /**
     * 分发与执行消息
     */
    private void dispatchNotify(@NonNull Notify notify) {
        Logger.debug(TAG, "NotifyExecutorThread: execute notify %s", notify);
        notify.execute();
    }

    public void enqueue(Notify notify) {
        queueManager.addFact2(notify);
    }

    public void start() {
        queueManager.start();
    }

    public void stop() {
        queueManager.stop();
    }

}
