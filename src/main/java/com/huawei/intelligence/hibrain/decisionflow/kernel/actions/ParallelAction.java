/*
 * Runs a group of child actions at the same time against one shared Context, and fails if any of
 * them fails. Actions are registered with addAction and wrapped one per task in
 * SingleActionCallable. The tasks are submitted together to the pool from ThreadUtil, and
 * doExecute then checks their results in registration order.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * it is not allowed to call addAction when in doExecute.
 */
public class ParallelAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Registration order matters: the index in an error message is a position in this list.
     */
    private List<Action> actions = new ArrayList<>();

    private ExecutorService getExecutorService() {
        return ThreadUtil.getThreadPool();
    }

    private List<Future<Object>> invokeAllActions(Context context) {
        final List<Callable<Object>> tasks = actions.stream().map(action -> new SingleActionCallable(action, context))
                .collect(Collectors.toList());

        try {
            // invokeAll blocks until every task has completed or failed, so one failing action
            // does not stop the others from running to the end.
            return getExecutorService().invokeAll(tasks);
        } catch (InterruptedException e) {
            throw new DecisionflowException(e);
        }
    }

    public void addAction(@NonNull Action action) {
        actions.add(action);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        List<Future<Object>> taskResults = invokeAllActions(context);
        // Futures are checked in list order, so when several actions fail, the exception reports
        // the lowest index. get() does not wait here, because invokeAll has already returned with
        // every task done.
        for (int i = 0; i < taskResults.size(); i++) {
            try {
                taskResults.get(i).get();
            } catch (InterruptedException | CancellationException e) {
                throw new DecisionflowException(e, "action interrupt or failed at index %d", i);
            } catch (ExecutionException e) {
                throw new DecisionflowException(e, "action failed at index %d for: %s", i, e.getCause());
            }
        }
    }

    /**
     * Adapts an Action to a Callable that returns null, because doExecute only cares whether the
     * action completed or failed.
     */
    private static final class SingleActionCallable implements Callable<Object> {
        private Action action;
        private Context context;

        public SingleActionCallable(final Action action, final Context context) {
            this.action = action;
            this.context = context;
        }

        @Override
        public Object call() {
            Assert.assertNotNull(action, "Action should not be null in parallel action");
            action.execute(context);
            return null;
        }
    }
}
