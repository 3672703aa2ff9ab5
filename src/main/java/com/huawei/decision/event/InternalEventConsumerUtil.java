/*
 * Singleton facade that forwards each of the three EventConsumer calls unchanged to a
 * DfInternalEventComsumer. Only getInstance and the name-only executeEvent carry the
 * DecisionflowImportable annotation.
 */
package com.huawei.decision.event;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

@DecisionflowImportable
public class InternalEventConsumerUtil implements EventConsumer {

    /**
     * Set once at construction; every executeEvent overload delegates to it.
     */
    private EventConsumer eventConsumer = new DfInternalEventComsumer();

    @DecisionflowImportable
    public static InternalEventConsumerUtil getInstance() {
        // The holder class is loaded on first call, so the single instance is created lazily, and
        // class loading makes that creation thread-safe.
        return InternalEventSingletonHolder.INSTANCE;
    }
    
    private static class InternalEventSingletonHolder {
        private static final InternalEventConsumerUtil INSTANCE = new InternalEventConsumerUtil();
    }

    @Override
    @DecisionflowImportable
    public void executeEvent(String eventName){
        eventConsumer.executeEvent(eventName);
    }

    private InternalEventConsumerUtil(){

    }

    @Override
    public void executeEvent(String eventName, String eventParams) {
        eventConsumer.executeEvent(eventName, eventParams);
    }

    @Override
    public void executeEvent(Map<String, Object> eventData) {
        eventConsumer.executeEvent(eventData);
    }
}
