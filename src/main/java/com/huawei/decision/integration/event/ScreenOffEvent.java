/*
 * An Event with no fields of its own, named by the same string that
 * EventConstants.SCREEN_OFF_EVENT holds.
 */
package com.huawei.decision.integration.event;

import com.huawei.decision.engine.framework.data.Event;

/**
 * 灭屏规则事件.
 *
 */
public class ScreenOffEvent extends Event {
    private static final long serialVersionUID = 1L;

    public ScreenOffEvent() {
        super("ScreenOffEvent");
    }
}
