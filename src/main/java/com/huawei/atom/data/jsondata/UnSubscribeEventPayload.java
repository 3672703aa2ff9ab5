/*
 * Wraps a list of Events for an unsubscribe request, built through the nested builder or set
 * directly. verifyConfig checks the list as a collection, then asks each element to verify itself.
 * Any IntelligenceRuntimeException is turned into a logged warning and a false result.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

@DecisionflowImportable
public class UnSubscribeEventPayload implements Payload {
    private List<Events> events;

    UnSubscribeEventPayload(List<Events> events) {
        this.events = events;
    }

    public static UnSubscribeEventPayloadBuilder builder() {
        return new UnSubscribeEventPayloadBuilder();
    }

    public List<Events> getEvents() {
        return this.events;
    }

    public void setEvents(List<Events> events) {
        this.events = events;
    }

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkCollection(this.events, "Payload.events is empty");
            // Elements are verified in list order, and the first verify that throws
            // IntelligenceRuntimeException ends the loop, leaving later events unchecked. The
            // return of true inside the try is reached only after every element has passed.
            for (Events event : this.events) {
                event.verify();
            }
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("UnSubscribeEventPayload",SensitiveUtil.getMessage(e));
            return false;
        }
    }

    /**
     * Builder holding only the events list; build hands that same list to the payload without any
     * check.
     */
    public static class UnSubscribeEventPayloadBuilder {
        private List<Events> events;

        UnSubscribeEventPayloadBuilder() {
        }

        public UnSubscribeEventPayload build() {
            return new UnSubscribeEventPayload(this.events);
        }

        public UnSubscribeEventPayload.UnSubscribeEventPayloadBuilder events(List<Events> events) {
            this.events = events;
            return this;
        }

        public String toString() {
            return "UnSubscribeEventPayload.UnSubscribeEventPayloadBuilder(events=" + this.events + ")";
        }
    }
}
