/*
 * Builds the list of events to unsubscribe and puts it in the context under outputEvents. An
 * UnSubscribeEventPayload supplies its events directly. An empty-string payload makes the action
 * read registration records for the business id from EventRegisterDao and rebuild Events from
 * them. Any other payload posts an error code and throws. A missing business id returns early with
 * no output.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.Events;
import com.huawei.atom.data.jsondata.UnSubscribeEventPayload;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.atom.utils.IntentAnalysisCallbackUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.Setter;

/**
 * 获取需要取消订阅的事件列表
 */
@Setter
public class GetUnregisterEventListAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String logTag = "GetUnregisterEventListAction";

    private String payloadName = "";

    private String outputEvents = "";

    private String businessId = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("payloadName", payloadName);
        expectNonEmptyOf("outputEvents", outputEvents);
        expectNonEmptyOf("businessId", businessId);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // businessId holds the context key; the id itself is read from the context.
        String businessIdStr = context.getString(businessId, "");

        if (TextUtils.isEmpty(businessIdStr)) {
            Logger.warn(logTag, "businessId is null");
            return;
        }
        Object payloadObj = context.get(payloadName);
        // The payload's events list is passed through unchanged.
        if (payloadObj instanceof UnSubscribeEventPayload) {
            UnSubscribeEventPayload unSubscribeEventPayload = (UnSubscribeEventPayload) payloadObj;

            List<Events> events = unSubscribeEventPayload.getEvents();
            context.put(outputEvents, events);
        } else if ("".equals(payloadObj)) {
            List<EventRegister> eventRegisters = EventRegisterDao.queryRegisterEvent(businessIdStr, "");
            List<Events> eventsList = new ArrayList<>(eventRegisters.size());
            // Each stored record becomes one Events with its name and parsed extras, keeping query
            // order.
            for (EventRegister eventRegRegisterBean : eventRegisters) {
                String eventsName = eventRegRegisterBean.getEventName();
                Optional<JsonObject> eventExtras = JsonUtils.jsonToBean(
                    eventRegRegisterBean.getEventExtras(), JsonObject.class);
                JsonObject extraJsonObj = new JsonObject();
                // Extras that are absent or do not parse fall back to an empty JsonObject, so each
                // Events carries a non-null extra.
                if (eventExtras.isPresent()) {
                    extraJsonObj = eventExtras.get();
                }
                Events events = Events.builder().event(eventsName).extra(extraJsonObj).build();
                eventsList.add(events);
            }
            context.put(outputEvents, eventsList);
        } else {
            Logger.warn(logTag, "payloadObj type is unavailable!");
            // The error code is posted before throwing, so the callback is sent even though
            // execution stops.
            IntentAnalysisCallbackUtil.postErrorCode(logTag, context,
                "the payloadObj is not UnSubscribeEventPayload or String", null);
            throw new DecisionflowException(
                "the payloadObj is not UnSubscribeEventPayload or String");
        }
    }
}
