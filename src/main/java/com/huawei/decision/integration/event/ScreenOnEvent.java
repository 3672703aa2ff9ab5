/*
 * An Event with no fields of its own, named by the same string that EventConstants.SCREEN_ON_EVENT
 * holds.
 */
package com.huawei.decision.integration.event;

import com.huawei.decision.engine.framework.data.Event;

/**
 * 开屏规则事件.
 *
 */
public class ScreenOnEvent extends Event {
    private static final long serialVersionUID = 1L;

    public ScreenOnEvent() {
        super("ScreenOnEvent");
    }
}
