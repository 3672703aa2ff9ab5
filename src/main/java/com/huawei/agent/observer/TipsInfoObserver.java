/*
 * Watches content changes and, for each change reported with a non-null URI, posts a task to the
 * scheduler. That task sends a high-priority voiceTip tipsInfoChangeEvent to the decision flow,
 * but only when both the voice tips and decision flow components are assembled. A single lazily
 * created instance is shared through a holder class.
 */
package com.huawei.agent.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.huawei.assemble.ComponentManager;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.component.ComponentName;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.schedule.Scheduler;

/**
 * observer that distributes the tipsInfoChangeEvent when tips info changes
 *
 */
public class TipsInfoObserver extends ContentObserver {
    private TipsInfoObserver() {
        // The Handler binds to the Looper of the thread that first calls getInstance. That thread
        // must have a Looper, otherwise construction throws.
        super(new Handler());
    }

    private static class SingletonHolder {
        private static final TipsInfoObserver INSTANCE = new TipsInfoObserver();
    }

    /**
     * get the instance of TipsInfoObserver
     *
     * @return observer instance
     */
    public static TipsInfoObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static void notifyTipsInfoChanged() {
        // Components are checked when the task runs, not when the observer is registered, so an
        // event is dropped if either component is missing at that moment.
        if (ComponentManager.getInstance().isAssemble(ComponentName.VOICE_TIPS)
                && ComponentManager.getInstance().isAssemble(ComponentName.DECISIONFLOW)) {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                    "voiceTip", "tipsInfoChangeEvent"))));
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Changes dispatched without a URI produce no event.
        if (uri == null) {
            return;
        }
        // The event work is moved from the observer's handler thread onto a scheduler thread tied
        // to the decision flow.
        Runnable runnable = () -> notifyTipsInfoChanged();
        Scheduler.getInstance().postThreadTask(Decisionflow.getInstance(), runnable);
    }
}
