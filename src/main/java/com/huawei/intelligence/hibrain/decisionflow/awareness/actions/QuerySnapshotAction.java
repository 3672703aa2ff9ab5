/*
 * Pulls sensing snapshots of one or more types and merges them into one map in the Context. The
 * ';'-separated type list becomes one Callable per type, and each Callable asks the AwarenessHub
 * component for its snapshot. All Callables run on the shared thread pool under one overall
 * timeout, and the futures are read in type order, with later maps overwriting earlier keys. Any
 * failure, timeout, or empty snapshot fails the whole query. successFlag decides the outcome then:
 * left unset, the action throws; when set, the flag is recorded as false and an empty map is
 * stored instead.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.awareness.AwarenessHub;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveExceptionUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * 根据类型拉取系统中感知的快照数据，将拉取的快照数据放入context中，以供后续使用。
 */
public class QuerySnapshotAction extends AbstractAction {
    private static final String LOG_TAG = "QuerySnapshotAction";

    /**
     * Default wait of 100 ms for all snapshot queries together, used when no valid timeout is
     * configured.
     */
    private static final long DEFAULT_TIMEOUT_IN_MILLS = 100l;

    /**
     * 序列化版本UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表示哪些类型的快照需要拉取，“;”分割表示多个
     */
    private String snapshotTypes = "";

    /**
     * 将快照数据存入上下文中的键值
     */
    private String outputKey = "";

    /**
     * 拉取快照数据的最大等待时间
     */
    private long timeoutInMills = DEFAULT_TIMEOUT_IN_MILLS;

    /**
     * 标识这个动作执行成功失败的标志位，可以不配置。
     */
    private String successFlag = "";

    /**
     * 根据快照的类型，拉取相应的快照数据的异步任务
     */
    private static class QuerySnapshotTask implements Callable<Map<String, Serializable>> {
        private final String snapshotType;

        QuerySnapshotTask(String snapshotType) {
            this.snapshotType = snapshotType;
        }

        @Override
        public Map<String, Serializable> call() {
            AwarenessHub hub = Container.getInstance().getComponentByClass(AwarenessHub.class);
            return hub.querySnapshot(snapshotType);
        }
    }

    /**
     * 根据快照类型创建异步拉取数据的任务
     */
    private List<QuerySnapshotTask> createTasks() {
        // String.split drops trailing empty pieces, so "a;b;" gives tasks for "a" and "b", while
        // "a;;b" gives three tasks, one for an empty type.
        String[] types = snapshotTypes.split(";");

        return Arrays.stream(types).map(QuerySnapshotTask::new).collect(Collectors.toList());
    }

    /**
     * 收集各个异步拉取数据的任务执行完后的结果
     */
    private Map<String, Serializable> collectSnapshots(Context context, List<Future<Map<String, Serializable>>> futures) {
        // Merged with putAll, so if two types return the same key, the value from the type listed
        // later wins.
        Map<String, Serializable> snapshots = new HashMap<>();

        for (Future<Map<String, Serializable>> future : futures) {
            try {
                // After invokeAll every future is done; a task cut off by the timeout was
                // cancelled, and get then throws the CancellationException caught below.
                Map<String, Serializable> snapshot = future.get();
                // An empty or null result counts as a failure, so one empty type fails the whole
                // query.
                if (snapshot == null || snapshot.isEmpty())
                    throw new DecisionflowException("snapshot should not be empty.");

                snapshots.putAll(snapshot);
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                throw new DecisionflowException(e, "get snapshot failed.");
            }
        }

        return snapshots;
    }

    private List<Future<Map<String, Serializable>>> invokeTasks(List<QuerySnapshotTask> tasks) {
        List<Future<Map<String, Serializable>>> futures;

        try {
            // invokeAll waits at most timeoutInMills in total, cancels unfinished tasks and
            // returns futures in task order.
            futures = ThreadUtil.getThreadPool().invokeAll(tasks, timeoutInMills, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | RejectedExecutionException | CancellationException e) {
            throw new DecisionflowException(e, "invokeAll tasks get Exception");
        }

        return futures;
    }

    /**
     * 参数校验
     */
    @Override
    public void checkSanity() {
        // successFlag is optional and timeoutInMills has a default, so only these two are
        // required.
        expectNonEmptyOf("snapshotTypes", snapshotTypes);
        expectNonEmptyOf("outputKey", outputKey);
    }

    /**
     * 根据快照类型列表拉取快照数据
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        List<QuerySnapshotTask> tasks = createTasks();

        try {
            Logger.info(LOG_TAG, "start query, snapshot types %s.", snapshotTypes);
            List<Future<Map<String, Serializable>>> futures = invokeTasks(tasks);
            Logger.info(LOG_TAG, "end query.");

            Map<String, Serializable> snapshots = collectSnapshots(context, futures);
            context.put(outputKey, snapshots);
            // The flag is set to true only after the merged map has been stored.
            if (!TextUtils.isEmpty(successFlag)) {
                context.put(successFlag, true);
            }
        } catch (DecisionflowException e) {
            if(TextUtils.isEmpty(successFlag)) {
                // The new exception carries only the sanitized message, with no cause attached.
                throw new DecisionflowException("QuerySnapshotAction:: " + SensitiveExceptionUtil.getSafeMessage(e));
            } else {
                Logger.debug(LOG_TAG, SensitiveExceptionUtil.getSafeMessage(e));
                context.put(successFlag, false);
                // An empty map is stored so later steps still find a map under outputKey when the
                // flag is false.
                context.put(outputKey, new HashMap<>());
            }
        }
    }

    /**
     * 将感知收集的快照信息存入上下文中的键值
     */
    public void setOutputKey(final String outputKey) {
        this.outputKey = outputKey;
    }

    /**
     * 配置的快照类型，支持配置多个，通过“;”切割
     */
    public void setSnapshotTypes(final String snapshotTypes) {
        this.snapshotTypes = snapshotTypes;
    }

    public void setSuccessFlag(final String successFlag) {
        this.successFlag = successFlag;
    }

    /**
     * 设置最大的等待时间，解析失败时保持原值
     */
    public void setTimeoutInMills(String timeoutInMillsStr) {
        // For example, "250" sets 250 ms, while "abc" keeps the current value, which is 100 ms if
        // nothing was set before.
        this.timeoutInMills = NumberUtil.parseLongOrDefault(timeoutInMillsStr, this.timeoutInMills);
    }
}
