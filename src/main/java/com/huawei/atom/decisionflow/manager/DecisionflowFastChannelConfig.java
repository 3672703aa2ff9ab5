/*
 * Lombok data holder for the fast-channel config: event entries with their sub-events, and the
 * resource names that DecisionflowAssetResources installs separately.
 */
package com.huawei.atom.decisionflow.manager;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DecisionflowFastChannelConfig {
    @Getter
    @Setter
    private List<FastChannelEvent> events;

    @Getter
    @Setter
    private List<String> resourceNames;

    public static class FastChannelEvent {
        @Getter
        @Setter
        private String eventName;

        @Getter
        @Setter
        private List<String> subEvents;
    }
}
