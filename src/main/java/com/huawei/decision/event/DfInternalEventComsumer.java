/*
 * Turns event requests into DecisionflowEvent objects and submits them to the Decisionflow
 * singleton. The name-only method builds an event with just that name. The two-argument method
 * also stores the params text, unparsed, under "eventParams" in the event data. Both submit their
 * event as high priority. The map method instead lets DfEventBuilder build the event from the raw
 * map.
 */
package com.huawei.decision.event;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;

import java.util.Map;

public class DfInternalEventComsumer implements EventConsumer {

    @Override
    public void executeEvent(String eventName) {
        DecisionflowEvent event = DecisionflowEvent.builder().name(eventName).build();
        Decisionflow.getInstance().execute(DfEventBuilder.highPriorityEvent(event));
    }

    @Override
    public void executeEvent(String eventName, String eventParams) {
        DecisionflowEvent event = DecisionflowEvent.builder().name(eventName).build();
        event.getData().put("eventParams", eventParams);
        Decisionflow.getInstance().execute(DfEventBuilder.highPriorityEvent(event));
    }

    @Override
    public void executeEvent(Map<String, Object> eventData) {
        Decisionflow.getInstance().execute(DfEventBuilder.createFromEventData(eventData, null));
    }
}
