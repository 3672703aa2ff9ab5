/*
 * Three lifecycle policies for components, each carrying a fixed integer from 0 to 2 that equals
 * its declaration order.
 */
package com.huawei.component;

/**
 * Component priority.
 */
public enum ComponentPriority {
    /**
     * Demand start and demand stop.
     */
    DEMAND_START_DEMAND_STOP(0),

    /**
     * Demand start and not stop.
     */
    DEMAND_START_NOT_STOP(1),

    /**
     * permanent component.
     */
    PERMANENT(2);

    private int priority;

    ComponentPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
