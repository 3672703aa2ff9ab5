/*
 * Compares a client's override subscription list with the events already registered for it. It
 * writes two lists to the Context: registered events missing from the payload, to unsubscribe, and
 * payload events not yet registered, as new. This happens only when the payload has override set
 * and a non-null event list; otherwise neither output key is written. Registered records become
 * Events by parsing their stored extras. Membership uses List.contains, so matching depends on how
 * Events defines equals.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.Events;
import com.huawei.atom.data.jsondata.SubscribeEventPayload;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

public class ParseEventListAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "ParseEventListAction";

    /**
     * Context key whose value must be a SubscribeEventPayload; any other type throws.
     */
    private String inputPayloadKey = "";

    /**
     * Context key of the client package name used to look up registered events.
     */
    private String inputBusinessId = "";

    private String outNewSubscribeEventsListKey = "";

    private String outUnSubscribeEventsListKey = "";

    /**
     * A null list gives an empty result. Records whose extras parse to null are dropped, so they
     * never land in the unsubscribe list, and a payload event equal to one of them counts as new.
     */
    private List<Events> toEvents(List<EventRegister> eventRegisterList) {
        if (eventRegisterList == null) {
            return new ArrayList<>(0);
        }
        return eventRegisterList.stream()
            .map(ParseEventListAction::toEvent)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Both helpers are negated contains checks, each a linear scan, so each filter in doExecute
     * costs about payload size times registered size.
     */
    private static boolean isNotInPayload(List payLoadEventList, Events events) {
        return !payLoadEventList.contains(events);
    }

    private static boolean isNotInRegistered(List registerEventList, Events events) {
        return !registerEventList.contains(events);
    }

    /**
     * Returns null when the stored extras parse to null; toEvents filters those out.
     */
    private static Events toEvent(EventRegister eventRegister) {
        JsonObject extras = JsonUtil.parseJson(eventRegister.getEventExtras());
        if (extras == null) {
            return null;
        }
        return Events.builder()
            .event(eventRegister.getEventName())
            .extra(extras)
            .build();
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "doExecute");
        Object inputJsonObj = context.get(inputPayloadKey);
        if (!(inputJsonObj instanceof SubscribeEventPayload)) {
            throw new DecisionflowException("ProcessEventInputParamsAction is not SubscribeEventPayload type");
        }
        SubscribeEventPayload inputPayload = (SubscribeEventPayload) inputJsonObj;

        // Without override, nothing is written under either output key.
        boolean isOverride = inputPayload.isOverride();
        Logger.info(TAG, "doExecute isOverride: " + isOverride);
        if (!isOverride) {
            return;
        }

        List<Events> payloadSubscribeEventsList = inputPayload.getEvents();
        if (payloadSubscribeEventsList == null) {
            Logger.warn(TAG, "allSubscribeEventList is null");
            return;
        }

        // A missing business id reads as an empty string and is passed to the query unchanged.
        String cliPackage = context.getString(inputBusinessId, "");
        List<EventRegister> eventRegisterList = EventRegisterDao.queryRegisterEvent(cliPackage, null);
        List<Events> registeredEventList = toEvents(eventRegisterList);

        // For example, registered events A and B with payload events B and C give an unsubscribe
        // list of A and a new list of C.
        List<Events> unSubscribeEventList = registeredEventList
            .stream()
            .filter(events -> isNotInPayload(payloadSubscribeEventsList, events))
            .collect(Collectors.toList());

        // The unsubscribe list is written before the new list; either may be empty.
        context.put(outUnSubscribeEventsListKey, unSubscribeEventList);

        List<Events> newSubscribeEventList = payloadSubscribeEventsList
            .stream()
            .filter(events -> isNotInRegistered(registeredEventList, events))
            .collect(Collectors.toList());
        context.put(outNewSubscribeEventsListKey, newSubscribeEventList);
    }

    public void setInputBusinessId(String inputBusinessId) {
        this.inputBusinessId = inputBusinessId;
    }

    public void setInputPayloadKey(String inputPayloadKey) {
        this.inputPayloadKey = inputPayloadKey;
    }

    public void setOutNewSubscribeEventsListKey(String outNewSubscribeEventsListKey) {
        this.outNewSubscribeEventsListKey = outNewSubscribeEventsListKey;
    }

    public void setOutUnSubscribeEventsListKey(String outUnSubscribeEventsListKey) {
        this.outUnSubscribeEventsListKey = outUnSubscribeEventsListKey;
    }
}
