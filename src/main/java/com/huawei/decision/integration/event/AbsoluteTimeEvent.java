/*
 * An Event subtype that carries a category, a rule name and a trigger time as mutable fields. The
 * four-argument constructor passes category and event type up to Event and also keeps its own copy
 * of category, which the overridden getCategory returns; setCategory changes only that copy.
 */
package com.huawei.decision.integration.event;

import com.huawei.decision.engine.framework.data.Event;

public class AbsoluteTimeEvent extends Event {
    private static final long serialVersionUID = 1L;

    private static final String EVENT_NAME = "AbsoluteTimeEvent";

    private String category;

    private String ruleName;

    private long triggerTime;

    public AbsoluteTimeEvent(String category, String eventType, String ruleName, long triggerTime) {
        super(category, eventType);
        this.category = category;
        this.ruleName = ruleName;
        this.triggerTime = triggerTime;
    }

    @Override
    public String getCategory() {
        return category;
    }

    public String getRuleName() {
        return ruleName;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * This form passes only a fixed name to Event, so category and ruleName stay null and
     * triggerTime stays 0 until the setters run.
     */
    public AbsoluteTimeEvent() {
        super(EVENT_NAME);
    }
}
