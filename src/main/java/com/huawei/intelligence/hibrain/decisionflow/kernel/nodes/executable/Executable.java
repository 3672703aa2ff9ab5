/*
 * Holds an ordered list of actions and runs them against a Context. Before each action runs, the
 * execution listener is told about it. If a failure-output handler is set, executeActions passes
 * the whole run to that handler as a callback instead of running it directly. Instances come from
 * the no-arg constructor or the self-typed builder, and both fall back to an empty list and no
 * handler. The builder's "set" flags tell an omitted field apart from one explicitly set,
 * including one set to null.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceExecutionListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.OutputOnExecutionFailed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class Executable implements Serializable {
    private static final long serialVersionUID = 1;

    /**
     * When null, executeActions runs the actions directly with no handler around them.
     */
    protected OutputOnExecutionFailed outputOnExecutionFailed;
    protected List<Action> actions;

    /**
     * Returns a new mutable list on each call, so instances never share a default list and
     * addAction can append to it.
     */
    private static List<Action> defaultActions() {
        return new ArrayList<>();
    }

    public static ExecutableBuilder<?, ?> builder() {
        return new ExecutableBuilderImpl();
    }

    private static final class ExecutableBuilderImpl extends ExecutableBuilder<Executable, ExecutableBuilderImpl> {

        @Override
        public Executable build() {
            return new Executable(this);
        }

        @Override
        protected ExecutableBuilderImpl self() {
            return this;
        }
    }

    public static abstract class ExecutableBuilder<C extends Executable, B extends ExecutableBuilder<C, B>> {
        /**
         * Each flag is set only by its setter, so the constructor can tell whether a caller
         * supplied a value.
         */
        private boolean outputSet;
        private OutputOnExecutionFailed outputOnExecutionFailed;
        private boolean actionsSet;
        private List<Action> actions;

        public B setActions(final List<Action> actions) {
            this.actions = actions;
            this.actionsSet = true;
            return self();
        }

        public B setOutputOnExecutionFailed(final OutputOnExecutionFailed outputOnExecutionFailed) {
            this.outputOnExecutionFailed = outputOnExecutionFailed;
            this.outputSet = true;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "Executable.ExecutableBuilder(outputOnExecutionFailed$value=" + this.outputOnExecutionFailed + ", actions$value=" + this.actions + ")";
        }
    }

    public Executable() {
        this.outputOnExecutionFailed = defaultOutputOnExecutionFailed();
        this.actions = defaultActions();
    }

    protected Executable(final ExecutableBuilder<?, ?> builder) {
        // An explicitly set value is kept as is, even null; the default is used only when the
        // setter was never called.
        this.outputOnExecutionFailed = builder.outputSet ? builder.outputOnExecutionFailed : defaultOutputOnExecutionFailed();
        this.actions = builder.actionsSet ? builder.actions : defaultActions();
    }

    private static OutputOnExecutionFailed defaultOutputOnExecutionFailed() {
        return null;
    }

    private void executeActionsInOrder(String curNodeId, Context context) {
        // The listener hears about each action before it executes. An exception thrown by one
        // action ends the loop, so later actions do not run.
        for (Action action : this.actions) {
            getListener().onActionExecuted(curNodeId, action);
            action.execute(context);
        }
    }

    private void runActions(final String curNodeId, final Context context) {
        executeActionsInOrder(curNodeId, context);
    }

    public void addAction(@NonNull Action action) {
        this.actions.add(action);
    }

    public void executeActions(String curNodeId, Context context) {
        if (this.outputOnExecutionFailed == null) {
            executeActionsInOrder(curNodeId, context);
            return;
        }
        // The lambda delays the run until OutputOnExecutionFailed calls it. What it records on
        // failure is decided by that class together with the context.
        this.outputOnExecutionFailed.setOutputWhenCaughtException(() -> runActions(curNodeId, context), context);
    }

    protected DecisionflowInstanceExecutionListener getListener() {
        // Looks the listener up in the container singleton on every call, so it is looked up once
        // per executed action. CoreModule registers a no-op listener by default.
        return Container.getInstance().getComponentByClass(DecisionflowInstanceExecutionListener.class);
    }

    public void setOutputOnExecutionFailed(String varName) {
        // Replaces any existing handler with a new one built from the variable name.
        this.outputOnExecutionFailed = new OutputOnExecutionFailed(varName);
    }

}
