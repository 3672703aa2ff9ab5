/*
 * Describes one node of a decision tree: its id, its ordered transitions, optional entry and exit
 * actions, and its position in a pre-order DFS traversal. Templates are made through the
 * self-typed builder, which snapshots the transitions into a read-only list, or through the public
 * constructors, which keep the given list or a fresh mutable one. At run time, createInstance
 * yields a NodeInstance, and findSatisfiedTransition, isEventDriven and mayBeDrivenBy scan the
 * transitions in list order. Equality and hashing use only nodeId, so a template can be found by
 * its id. DfsFootprint compares traversal positions to test whether a node lies within another's
 * index range.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Executable;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnEntry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnExit;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

/**
 * <p> {@link NodeTemplate} is the model of a tree node, which is identified by a nodeId.
 * It creates {@link NodeInstance}s, which hold the serializable state of the node during execution.
 *
 *@see NodeInstance
 */
public class NodeTemplate implements Serializable {
    private static final String templateKey = "nodeTemplate";
    private static final long serialVersionUID = 1L;

    public static final String EVENT_SEPARATOR = ";";

    protected String nodeId;
    /**
     * Volatile, so that a footprint replaced through setDfsFootprint or updateDfsFootprint is seen
     * by other threads reading it.
     */
    protected volatile DfsFootprint dfsFootprint;
    protected String triggeredEvents;
    protected List<Transition> transitions;
    protected OnEntry onEntry;
    protected OnExit onExit;

    protected NodeTemplate(final NodeTemplateBuilder<?, ?> b) {
        this.nodeId = b.nodeId;
        this.dfsFootprint = b.dfsFootprint;
        this.triggeredEvents = b.triggeredEvents;
        // A missing or empty builder list becomes an empty list, one element becomes a singleton,
        // and more become an unmodifiable copy. All three are read-only, so addTransition cannot
        // be used on builder-made templates.
        switch (b.transitions == null ? 0 : b.transitions.size()) {
            case 0:
                this.transitions = Collections.emptyList();
                break;
            case 1:
                this.transitions = Collections.singletonList(b.transitions.get(0));
                break;
            default:
                this.transitions = Collections.unmodifiableList(new ArrayList<>(b.transitions));
        }
        this.onEntry = b.onEntry;
        this.onExit = b.onExit;
    }

    /**
     * Keeps the caller's list as is, so later changes by the caller show through.
     */
    public NodeTemplate(final String nodeId, final DfsFootprint dfsFootprint, final String triggeredEvents,
            final List<Transition> transitions, final OnEntry onEntry, final OnExit onExit) {
        this.nodeId = nodeId;
        this.dfsFootprint = dfsFootprint;
        this.triggeredEvents = triggeredEvents;
        this.transitions = transitions;
        this.onEntry = onEntry;
        this.onExit = onExit;
    }

    /**
     * This is the only path that gives a mutable transitions list, which addTransition needs.
     */
    public NodeTemplate() {
        this.nodeId = "";
        this.dfsFootprint = DfsFootprint.UNINITIALIZED;
        this.triggeredEvents = "";
        this.transitions = new ArrayList<>();
        this.onEntry = null;
        this.onExit = null;
    }

    private <T extends Executable> Optional<T> toOptional(T executable) {
        return executable == null ? Optional.empty() : Optional.of(executable);
    }

    public static NodeTemplateBuilder<?, ?> builder() {
        return new NodeTemplateBuilderImpl();
    }

    /**
     * Null transitions are ignored. The transition is appended in place, which needs a list that
     * allows add.
     */
    public void addTransition(Transition transition) {
        if (transition == null) {
            return;
        }

        this.transitions.add(transition);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof NodeTemplate;
    }

    public NodeInstance createInstance() {
        return new NodeInstance(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof NodeTemplate)) return false;
        final NodeTemplate other = (NodeTemplate) o;
        // The canEqual call on the other object stops a subclass that narrows canEqual from being
        // equal to a plain template in only one direction.
        if (!other.canEqual(this)) return false;
        final String thisNodeId = this.getNodeId();
        final String otherNodeId = other.getNodeId();
        if (thisNodeId == null ? otherNodeId != null : !thisNodeId.equals(otherNodeId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses nodeId only, matching equals. For example, a null nodeId gives 1*59+43 = 102.
        final int PRIME = 59;
        int result = 1;
        final String thisNodeId = this.getNodeId();
        result = result * PRIME + (thisNodeId == null ? 43 : thisNodeId.hashCode());
        return result;
    }

    /**
     * Order matters: the earliest transition in the list that is satisfied wins, even if later
     * ones are satisfied too.
     */
    public Optional<Transition> findSatisfiedTransition(final Context context, final Optional<DecisionflowEvent> drivingEvent) {
        return this.getTransitions().stream().filter(trans -> trans.isSatisfied(context, drivingEvent)).findFirst();
    }

    public DfsFootprint getDfsFootprint() {
        return this.dfsFootprint;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public Optional<OnEntry> getOnEntry() {
        return toOptional(this.onEntry);
    }

    public Optional<OnExit> getOnExit() {
        return toOptional(this.onExit);
    }

    public List<Transition> getTransitions() {
        return this.transitions;
    }

    public String getTriggeredEvents() {
        return this.triggeredEvents;
    }

    /**
     * True when at least one transition has a non-empty event. An empty transitions list gives
     * false.
     */
    public boolean isEventDriven() {
        return this.transitions.stream().map(Transition::getEvent).anyMatch(event -> !TextUtils.isEmpty(event));
    }

    /**
     * Only event-driven transitions count, so a transition with no event never makes the node
     * driven by the given event.
     */
    public boolean mayBeDrivenBy(final DecisionflowEvent event) {
        return this.transitions.stream().anyMatch(transition -> transition.isEventDriven() && transition.isEventSatisfied(Optional.of(event)));
    }

    public void setDfsFootprint(final DfsFootprint dfsFootprint) {
        this.dfsFootprint = dfsFootprint;
    }

    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOnEntry(final OnEntry onEntry) {
        this.onEntry = onEntry;
    }

    public void setOnExit(final OnExit onExit) {
        this.onExit = onExit;
    }

    public void setTransitions(final List<Transition> transitions) {
        this.transitions = transitions;
    }

    public void setTriggeredEvents(final String triggeredEvents) {
        this.triggeredEvents = triggeredEvents;
    }

    @Override
    public String toString() {
        // Strips "Template" from the class name, so a SequenceNodeTemplate with id "n1" prints as
        // "SequenceNode(n1)".
        return getClass().getSimpleName().replace("Template", "") + "(" + nodeId + ")";
    }

    /**
     * @see NodeTemplate
     */
    public static abstract class NodeTemplateBuilder<C extends NodeTemplate, B extends NodeTemplateBuilder<C, B>> {
        private String nodeId;
        private DfsFootprint dfsFootprint;
        private String triggeredEvents;
        private ArrayList<Transition> transitions;
        private OnEntry onEntry;
        private OnExit onExit;

        public B nodeId(final String nodeId) {
            this.nodeId = nodeId;
            return self();
        }

        public B dfsFootprint(final DfsFootprint dfsFootprint) {
            this.dfsFootprint = dfsFootprint;
            return self();
        }

        public B triggeredEvents(final String triggeredEvents) {
            this.triggeredEvents = triggeredEvents;
            return self();
        }

        public B onEntry(final OnEntry onEntry) {
            this.onEntry = onEntry;
            return self();
        }

        public B onExit(final OnExit onExit) {
            this.onExit = onExit;
            return self();
        }

        /**
         * Creates the list lazily and allows null entries, unlike addTransition on the template.
         */
        public B transition(Transition transition) {
            if (this.transitions == null) {
                this.transitions = new ArrayList<>();
            }
            this.transitions.add(transition);
            return self();
        }

        public B transitions(Collection<? extends Transition> transitions) {
            Objects.requireNonNull(transitions, "transitions cannot be null");
            if (this.transitions == null) {
                this.transitions = new ArrayList<>();
            }
            this.transitions.addAll(transitions);
            return self();
        }

        public B clearTransitions() {
            if (this.transitions != null) {
                this.transitions.clear();
            }
            return self();
        }

        public abstract C build();

        protected abstract B self();

        @Override
        public String toString() {
            return "NodeTemplate.NodeTemplateBuilder(nodeId=" + this.nodeId + ", dfsFootprint=" + this.dfsFootprint + ", triggeredEvents=" + this.triggeredEvents + ", transitions=" + this.transitions + ", onEntry=" + this.onEntry + ", onExit=" + this.onExit + ")";
        }
    }

    private static final class NodeTemplateBuilderImpl extends NodeTemplateBuilder<NodeTemplate, NodeTemplateBuilderImpl> {
        @Override
        public NodeTemplate build() {
            return new NodeTemplate(this);
        }

        @Override
        protected NodeTemplateBuilderImpl self() {
            return this;
        }
    }

    /**
     * Position of a node in a pre-order DFS traversal of the tree, together with its number of descendants.
     * <p>
     * {@link #UNINITIALIZED} marks a footprint that has not been computed yet.
     */
    public static final class DfsFootprint implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The shared sentinel -1/-1. checkInitialized compares by reference, so an equal footprint
         * built separately with -1, -1 still passes that check.
         */
        public static final DfsFootprint UNINITIALIZED = new DfsFootprint(-1, -1);

        private int indexInPreOrderTraversal;
        private int descendantNum;

        public DfsFootprint(final int indexInPreOrderTraversal, final int descendantNum) {
            this.indexInPreOrderTraversal = indexInPreOrderTraversal;
            this.descendantNum = descendantNum;
        }

        /**
         * Fails only for the sentinel object itself.
         */
        private void checkInitialized() {
            Assert.assertTrue(this != UNINITIALIZED, "Footprint is not initialized");
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof DfsFootprint)) return false;
            final DfsFootprint other = (DfsFootprint) o;
            if (this.getIndexInPreOrderTraversal() != other.getIndexInPreOrderTraversal()) return false;
            if (this.getDescendantNum() != other.getDescendantNum()) return false;
            return true;
        }

        public int getDescendantNum() {
            return this.descendantNum;
        }

        public int getIndexInPreOrderTraversal() {
            return this.indexInPreOrderTraversal;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getIndexInPreOrderTraversal();
            result = result * PRIME + this.getDescendantNum();
            return result;
        }

        public boolean isDescendantOf(@NonNull DfsFootprint other) {
            checkInitialized();
            other.checkInitialized();

            // True when other's index lies in the half-open range from this index up to this index
            // plus descendantNum. For example, this at index 3 with descendantNum 4 gives true for
            // 3 through 6 and false for 7; an equal index also counts.
            return (other.indexInPreOrderTraversal >= this.indexInPreOrderTraversal)
                    && (other.indexInPreOrderTraversal < this.indexInPreOrderTraversal + this.descendantNum);
        }
    }

    public void updateDfsFootprint(@NonNull DfsFootprint newDfsFootprint) {
        this.dfsFootprint = newDfsFootprint;
    }
}
