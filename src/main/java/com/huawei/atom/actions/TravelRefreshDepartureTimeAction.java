/*
 * Recomputes the departure time of a travel scene. The event type read from the context selects a
 * travel model through TravelUtil.generateTravelModel. That model processes the ticket-detail
 * JSON, and the result is stored under outputKey. When no model matches the event type, nothing is
 * written.
 */
package com.huawei.atom.actions;

import com.huawei.atom.utils.TravelUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import lombok.NonNull;

/**
 * 旅游类刷新出发时间节点
 * <p>
 * 描述 该节点针对个性化逻辑，调用相应特化类对场景的出发时间进行重新计算
 */
@DecisionflowImportable
public class TravelRefreshDepartureTimeAction extends AbstractAction {
    private static final String TAG = "TravelRefreshDepartureTimeAction";

    private static final long serialVersionUID = 1L;

    private String eventTypeKey = "";

    private String ticketDetailKey = "";

    private String outputKey = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("eventTypeKey", eventTypeKey);
        expectNonEmptyOf("ticketDetailKey", ticketDetailKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // This guard skips the work with a warning when eventTypeKey or outputKey is empty;
        // ticketDetailKey is not tested here.
        if (!TextUtils.isEmpty(eventTypeKey) && !TextUtils.isEmpty(outputKey)) {
            Logger.debug(TAG, "Travel departure time refresh start");
            try {
                String eventType = getStringValueSafely(context, eventTypeKey);
                String ticketDetailJson = getStringValueSafely(context, ticketDetailKey);
                TravelUtil.generateTravelModel(eventType)
                        .ifPresent(travel -> context.put(outputKey, travel.processFlightDetails(ticketDetailJson)));
            } catch (DecisionflowException exception) {
                Logger.error(TAG, SensitiveUtil.getMessage(exception));
            }
        } else {
            Logger.warn(TAG, "context or eventTypeKey or outputKey should not be null");
        }
    }

    /**
     * Returns the context value only if it is a String. Null or any other type throws a
     * DecisionflowException naming the key, which doExecute catches.
     */
    private String getStringValueSafely(Context context, String key) {
        Object value = context.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        throw new DecisionflowException(key + " value is not string");
    }

    public void setEventTypeKey(String eventTypeKey) {
        this.eventTypeKey = eventTypeKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setTicketDetailKey(String ticketDetailKey) {
        this.ticketDetailKey = ticketDetailKey;
    }
}
