package com.huawei.atom.decisionflow.kernel.event;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;

import lombok.NonNull;

/**
 * Priority decisionflow event
 * This class marks event with priority.
 */
public class PriorityDfEvent implements Comparable<PriorityDfEvent> {
    /**
     * compareTo orders by ascending value, so SYSTEM (0) sorts before INTERNAL, TEMP_TASK and
     * BUSINESS (3). dispatchByPriority switches on these exact values.
     */
    static final int PRIORITY_SYSTEM = 0;
    static final int PRIORITY_INTERNAL = 1;
    static final int PRIORITY_TEMP_TASK = 2;
    static final int PRIORITY_BUSINESS = 3;

    DecisionflowEvent event;
    int priority;

    /**
     * Create a priority event
     *
     * @param event    the decisionflow event
     * @param priority the priority of the event
     */
    PriorityDfEvent(@NonNull DecisionflowEvent event, int priority) {
        this.event = event;
        this.priority = priority;
    }

    @Override
    public int compareTo(@NonNull PriorityDfEvent another) {
        return Integer.compare(this.priority, another.priority);
    }

    /**
     * Get the event
     *
     * @return the decisionflow event
     */
    public DecisionflowEvent getEvent() {
        return this.event;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PriorityDfEvent)) {
            return false;
        }
        // Equality considers the priority only, not the wrapped event.
        return this.priority == ((PriorityDfEvent) obj).priority;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
