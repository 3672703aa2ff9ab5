/*
 * Collects fence register and unregister requests into short delayed batches and hands each batch
 * to one shared sequential queue, whose work runs on common-pool threads. Callers enter through
 * the two execute overloads. Each one records or removes the task id, flushes any batch of the
 * opposite kind still waiting, then joins or starts a batch whose 50 ms timer restarts with each
 * request. When a timer fires, doRegister or doUnRegister queues a task. That task answers
 * requests needing no CA call directly and dispatches the rest to ContextAwarenessImpl. bindCa
 * queues a rebind of stored resident fences, skipped when the last saved rebind is under a week
 * old.
 */
package com.huawei.atom.awareness.ca;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.loader.DataCacheBean;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.schedule.data.DelayedExTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.NonNull;

/**
 * 用于控制ca注册或者反注册的批量管理
 *
 */
@DecisionflowImportable
public class CaTaskBatchConsumer {
    private static final String TAG = "CaTaskBatchConsumer";

    private static final String REBIND_CA_TIME_KEY = "rebindCaTime";

    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long ONE_WEEK_TIMESTAMP = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Quiet period for a batch: each accepted request restarts this timer, so a batch is sent
     * about 50 ms after its last accepted request.
     */
    private static final long EXECUTE_DELAY_FIFTY_MILLIS = 50L;

    /**
     * A batch stops taking requests once it holds 30; the next request starts a new batch while
     * the full one waits for its own timer.
     */
    private static final int MAX_BATCH_NUM = 30;

    /**
     * Guards both batch fields and the task-id bookkeeping, so the flush, record and join steps of
     * one execute call happen as one unit.
     */
    private static final Lock DELAY_LOCK = new ReentrantLock();

    /**
     * Shared by register, unregister and rebind work so their CaTasks are processed in the order
     * they were offered.
     */
    private static final SequentialQueue<CaTask> TASK_SEQUENTIAL_QUEUE = new SequentialQueue<>();

    private static final int DEFAULT_INIT_SIZE = 10;

    /**
     * Register batch still collecting, or null; replaced when a request can't join it and set to
     * null when an unregister call flushes it.
     */
    private DelayedRegisterTask delayedRegisterTasks;

    /**
     * Unregister batch still collecting, or null; handled the same way as the register batch, with
     * the roles swapped.
     */
    private DelayedUnRegister delayedUnRegisterTasks;

    /**
     * Called when a register batch is flushed or its timer fires; it only queues the work and
     * schedules a processing pass, so the caller never waits for CA calls.
     */
    private void doRegister(List<RegisterAwarenessRequestInfo> registerFenceRequests) {
        TASK_SEQUENTIAL_QUEUE.offer(new CaTask() {
            @Override
            public void doExecute() {
                // Filtering runs inside the task, at run time, so it sees the records as left by
                // tasks queued before it; listeners of dropped requests have already been told
                // true.
                List<RegisterAwarenessRequestInfo> filteredRegisterRequests =
                    removeNoNeedRegistering(registerFenceRequests);
                // Readiness is checked after filtering, so dropped requests still report true and
                // only the remaining ones report false.
                if (!ContextAwarenessImpl.getInstance().isCaReady()) {
                    Logger.info(TAG, "Register fails for CA is not ready!");
                    filteredRegisterRequests.forEach(info -> info.getListener().onResult(false));
                    return;
                }
                ContextAwarenessImpl.getInstance().dispatchRegisterRequests(filteredRegisterRequests);
            }
        });
        // Each offer is followed by its own processing request on a pool thread, so the queued
        // task gets run without blocking the caller.
        ForkJoinPool.commonPool().execute(() -> TASK_SEQUENTIAL_QUEUE.tryProcess(CaTask::execute));
    }

    /**
     * Unregister counterpart of doRegister, with the same order: filter first, then the readiness
     * check, then dispatch.
     */
    private void doUnRegister(List<UnRegisterAwarenessRequestInfo> unregisterFenceRequests) {
        TASK_SEQUENTIAL_QUEUE.offer(new CaTask() {
            @Override
            public void doExecute() {
                List<UnRegisterAwarenessRequestInfo> filteredUnRegisterRequests =
                    removeNoNeedUnRegistering(unregisterFenceRequests);
                if (!ContextAwarenessImpl.getInstance().isCaReady()) {
                    Logger.info(TAG, "Unregister fails for CA is not ready!");
                    filteredUnRegisterRequests.forEach(info -> info.getListener().onResult(false));
                    return;
                }
                ContextAwarenessImpl.getInstance().dispatchUnRegisterRequests(filteredUnRegisterRequests);
            }
        });
        ForkJoinPool.commonPool().execute(() -> TASK_SEQUENTIAL_QUEUE.tryProcess(CaTask::execute));
    }

    /**
     * Runs inside a queued task. The rebind time is saved before any work, so even an empty store
     * counts as a rebind for the one-week check in bindCa.
     */
    private void doBindCa() {
        Logger.info(TAG, "Start bind ca.");
        ComponentAware.getComponent(DecisionflowKeyValue.class)
            .save(REBIND_CA_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        Map<String, DataCacheBean> result = AwarenessRecordHelper.queryAllCaFenceInfo();
        if (result.isEmpty()) {
            Logger.warn(TAG, "fence information is empty");
            return;
        }

        List<RegisterAwarenessRequestInfo> rebindFences = new ArrayList<>(result.size());
        for (Map.Entry<String, DataCacheBean> entry : result.entrySet()) {
            String fenceKey = AwarenessRecordHelper.parseFenceKey(entry.getKey());
            // Content that can't be parsed becomes a default CaFenceRecordContent, and whether it
            // is rebound then rests on shouldReBind of that default.
            CaFenceRecordContent content = JsonUtils.jsonToBean(entry.getValue().getContent(), CaFenceRecordContent.class)
                .orElse(new CaFenceRecordContent());
            Optional<RegisterAwarenessRequestInfo> optional =
                RegisterAwarenessRequestInfo.buildBy(entry.getValue().getParam());
            // A record whose param can't be turned into a request, or whose content says not to
            // rebind, is cleared instead of being registered.
            if (!optional.isPresent() || !content.shouldReBind()) {
                AwarenessRecordHelper.clearWhenRebindFailed(fenceKey);
                continue;
            }
            rebindFences.add(optional.get());
        }
        // Rebinding goes straight to dispatch, without the force/record filtering that doRegister
        // applies, and the list may be empty when every record was cleared.
        ContextAwarenessImpl.getInstance().dispatchRegisterRequests(rebindFences);
    }

    /**
     * Keeps requests that are forced or that AwarenessRecordHelper reports as still needing a CA
     * unregister for this fence key and task id; every other request is answered true at once and
     * dropped.
     */
    private List<UnRegisterAwarenessRequestInfo> removeNoNeedUnRegistering(
        List<UnRegisterAwarenessRequestInfo> unregisterFenceRequests) {
        List<UnRegisterAwarenessRequestInfo> filteredList = new ArrayList<>(DEFAULT_INIT_SIZE);
        unregisterFenceRequests.forEach(info -> {
            if (info.getFactory().isForceUnRegister()
                || AwarenessRecordHelper.needUnRegisterFenceWhenCanNotRemoveTaskId(
                info.getFactory().getFenceKey(), info.getTaskId())) {
                filteredList.add(info);
            } else {
                info.getListener().onResult(true);
            }
        });
        return filteredList;
    }

    /**
     * Same split for registration: forced requests, or those the helper says still need
     * registering (the request itself is passed too), are kept; the rest get true immediately.
     */
    private List<RegisterAwarenessRequestInfo> removeNoNeedRegistering(
        List<RegisterAwarenessRequestInfo> registerFenceRequests) {
        List<RegisterAwarenessRequestInfo> filteredList = new ArrayList<>(DEFAULT_INIT_SIZE);
        registerFenceRequests.forEach(info -> {
            if (info.getFactory().isForceRegister()
                || AwarenessRecordHelper.needRegisterFenceWhenCanNotRecordTaskId(
                info.getFactory().getFenceKey(), info.getTaskId(), info)) {
                filteredList.add(info);
            } else {
                info.getListener().onResult(true);
            }
        });
        return filteredList;
    }

    /**
     * 常驻围栏重新绑定
     */
    @DecisionflowImportable
    public void bindCa() {
        // Returns before the event distribution and the time check when CA is not ready, so
        // nothing is saved for this attempt.
        if (!ContextAwarenessImpl.getInstance().isCaReady()) {
            Logger.info(TAG, "Register fails for CA is not ready!");
            return;
        }
        // The rebind event is distributed on every ready call, even when the weekly rebind below
        // is skipped.
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.componentRebindCaEvent()));
        String lastExecuteTime = ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(REBIND_CA_TIME_KEY);
        // Example: if getLong falls back to its 0 default, the gap is the whole current epoch time
        // and the rebind runs; a save 3 days ago gives 259,200,000 ≤ 604,800,000, so it is
        // skipped.
        if (System.currentTimeMillis() - CommonUtil.getLong(lastExecuteTime, 0L) <= ONE_WEEK_TIMESTAMP) {
            Logger.debug(TAG, "No need to bind ca.");
            return;
        }
        // Queued like register and unregister tasks, so the rebind is ordered with them in the
        // same queue.
        TASK_SEQUENTIAL_QUEUE.offer(new CaTask() {
            @Override
            public void doExecute() {
                CaTaskBatchConsumer.this.doBindCa();
            }
        });
        ForkJoinPool.commonPool().execute(() -> TASK_SEQUENTIAL_QUEUE.tryProcess(CaTask::execute));
    }

    /**
     * Incoming requests are batched with a sliding 50 ms delay. Each new request cancels the
     * pending timer and restarts it, up to 30 requests per batch. A register request hands any
     * unregister batch still collecting to the queue at once, and the reverse happens on
     * unregister, so the queue keeps the order of the requests (the timers run on pool threads).
     * The task id is recorded under the lock before batching.
     */
    public void execute(@NonNull RegisterAwarenessRequestInfo request) {
        DELAY_LOCK.lock();
        try {
            if (delayedUnRegisterTasks != null) {
                delayedUnRegisterTasks.runIfPending();
                delayedUnRegisterTasks = null;
            }
            // The id is recorded before joining a batch, even for a request the later filter
            // drops.
            RegisterRecordSpUtil.recordTaskId(request.getFactory().getFenceKey(), request.getTaskId());
            // Joins the current batch when it has room and its timer was cancelled in time;
            // otherwise a fresh batch starts and the old one, if any, is left to its own timer.
            // Example: requests at 0, 20 and 40 ms share one batch sent near 90 ms.
            if (delayedRegisterTasks == null || !delayedRegisterTasks.isReTriggerSuccessful(request)) {
                delayedRegisterTasks = new DelayedRegisterTask(request);
            }
        } finally {
            DELAY_LOCK.unlock();
        }
    }

    /**
     * Unregister counterpart: under the same lock it flushes a waiting register batch, removes the
     * task id, then joins or starts an unregister batch.
     */
    public void execute(@NonNull UnRegisterAwarenessRequestInfo request) {
        DELAY_LOCK.lock();
        try {
            if (delayedRegisterTasks != null) {
                delayedRegisterTasks.runIfPending();
                delayedRegisterTasks = null;
            }
            RegisterRecordSpUtil.removeTaskId(request.getFactory().getFenceKey(), request.getTaskId());
            if (delayedUnRegisterTasks == null || !delayedUnRegisterTasks.isReTriggerSuccessful(request)) {
                delayedUnRegisterTasks = new DelayedUnRegister(request);
            }
        } finally {
            DELAY_LOCK.unlock();
        }
    }

    @DecisionflowImportable
    public static CaTaskBatchConsumer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * CA执行任务
     */
    private static abstract class CaTask {
        protected abstract void doExecute();

        /**
         * Runs the work synchronously on the processing thread and returns no completion stage to
         * wait for.
         */
        Optional<CompletionStage<?>> execute() {
            doExecute();
            return Optional.empty();
        }
    }

    /**
     * 延迟注册
     */
    private static final class DelayedRegisterTask {
        /**
         * Requests gathered so far; the same list object is handed to doRegister when the batch is
         * sent.
         */
        private List<RegisterAwarenessRequestInfo> requests = new ArrayList<>(DEFAULT_INIT_SIZE);

        private DelayedExTask delayedExTask;

        private void runDelayedRegister() {
            CaTaskBatchConsumer.getInstance().doRegister(requests);
        }

        /**
         * Sends the batch from the calling thread only when cancelTask returns true; when it
         * returns false, nothing is sent from here.
         */
        private void runIfPending() {
            if (delayedExTask.cancelTask()) {
                runDelayedRegister();
            }
        }

        private void delayedExecute(RegisterAwarenessRequestInfo request) {
            requests.add(request);
            // Scheduled through the ContextAwareness component, which implements Execute, with the
            // 50 ms delay.
            delayedExTask.delayedExTask(ContextAwareness.getInstance(), EXECUTE_DELAY_FIFTY_MILLIS);
        }

        private boolean isReTriggerSuccessful(RegisterAwarenessRequestInfo request) {
            // Size is checked first, so a full batch keeps its timer running; the request is added
            // only after a successful cancel, and then the timer is restarted.
            if (requests.size() < MAX_BATCH_NUM && delayedExTask.cancelTask()) {
                delayedExecute(request);
                return true;
            }
            // 延迟批量处理消息已经处理发消息，不在实际请求列表中
            return false;
        }

        /**
         * The timer is built before delayedExecute uses it, and the first request starts the first
         * 50 ms wait.
         */
        private DelayedRegisterTask(RegisterAwarenessRequestInfo request) {
            delayedExTask = new DelayedExTask(() -> {
                runDelayedRegister();
            });
            delayedExecute(request);
        }
    }

    /**
     * 延迟反注册
     */
    private static final class DelayedUnRegister {
        private List<UnRegisterAwarenessRequestInfo> requests = new ArrayList<>(DEFAULT_INIT_SIZE);

        private DelayedExTask delayedExTask;

        private void runDelayedUnRegister() {
            CaTaskBatchConsumer.getInstance().doUnRegister(requests);
        }

        private void runIfPending() {
            if (delayedExTask.cancelTask()) {
                runDelayedUnRegister();
            }
        }

        private void delayedExecute(UnRegisterAwarenessRequestInfo request) {
            requests.add(request);
            delayedExTask.delayedExTask(ContextAwareness.getInstance(), EXECUTE_DELAY_FIFTY_MILLIS);
        }

        /**
         * Same rule as for register batches: a full batch, or one whose cancel fails, refuses the
         * request and the caller starts a new batch.
         */
        private boolean isReTriggerSuccessful(UnRegisterAwarenessRequestInfo request) {
            if (requests.size() < MAX_BATCH_NUM && delayedExTask.cancelTask()) {
                delayedExecute(request);
                return true;
            }
            // 延迟批量处理消息已经处理发消息，不在实际请求列表中
            return false;
        }

        /**
         * Builds the timer first, then adds the first unregister request and starts the wait.
         */
        private DelayedUnRegister(UnRegisterAwarenessRequestInfo request) {
            delayedExTask = new DelayedExTask(() -> {
                runDelayedUnRegister();
            });
            delayedExecute(request);
        }
    }

    private static final class SingletonHolder {
        /**
         * Holder class initialisation gives one lazily built instance without explicit locking.
         */
        private static final CaTaskBatchConsumer INSTANCE = new CaTaskBatchConsumer();

        private SingletonHolder() {
        }
    }
}
