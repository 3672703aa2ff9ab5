/*
 * Three ways to submit an event: by name, by name with a parameter string, or as a map of event
 * data.
 */
package com.huawei.decision.event;

import java.util.Map;

public interface EventConsumer {

    void executeEvent(String eventName);

    void executeEvent(String eventName, String eventParams);

    void executeEvent(Map<String, Object> eventData);

}
