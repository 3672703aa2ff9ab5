/*
 * Notifies registered external services that an event has fired, handling one registration at a
 * time. doExecute reads the category, a list of event registrations and an optional JSON payload
 * from the context, and hands them to notifyRegisters. For each registration it parses the extra
 * parameters and skips the registration when they are invalid or shouldNotify declines. Otherwise
 * it calls notifyRegister at once, or schedules it through DelayNotifyRunnable when a positive
 * delay is set. notifyRegister builds the event message, sends it only to services flagged
 * isOhService, and on success may queue a later bind notification and records the notify time.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.ExtraParams;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.utils.PersistenceKeyValUtils;
import com.huawei.common.data.DsEvent;
import com.huawei.common.data.DsEventMessage;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.service.NotifyService;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class TriggerEventNotifyAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String LOG_TAG = "TriggerEventNotifyAction";

    /**
     * A delay at or below this value means the notification is sent immediately instead of
     * scheduled.
     */
    private static final long DEFAULT_DELAY = 0L;

    /**
     * Method name passed to the notify service for the event and for the delayed bind message.
     */
    private static final String TRIGGER_EVENT_NAME = "huawei.decision.event.triggerEvent";

    /**
     * Context key of the list of EventRegister records to notify.
     */
    private String inputKey = "";

    /**
     * Context key of the category string; an empty category stops the action with a warning.
     */
    private String queryCategoryKey = "";

    /**
     * Optional context key of a JsonObject whose extra and eventName members are copied into each
     * notification. When empty, the payload stays an empty object.
     */
    private String extraPayload = "";

    /**
     * 上报触发的事件
     *
     * @param eventName 事件名称
     * @param payload 事件内容
     * @return 消息体
     */
    private static DsEventMessage buildEventMessage(String eventName, JsonObject payload) {
        // Each message gets a fresh random session id, so two sends of the same event are separate
        // sessions.
        Session session =
            Session.builder().messageName("triggerEvent").sender("NativeIntentionAnalysis").receiver("HiSuggestionHm")
                .sessionId(SystemUtil.getRandomUuid()).version("1.0.0").build();
        Logger.debug(LOG_TAG, "event notify payload = %s", JsonUtils.beanToJson(payload));
        Header header = Header.builder().name(eventName).namespace("Event").build();
        List<DsEvent> events = Collections.singletonList(DsEvent.builder().header(header).payload(payload).build());
        return DsEventMessage.builder().session(session).events(events).build();
    }

    private static void notifyRegister(String packageName, EventRegister eventRegister, String category, long delay, final JsonObject payload) {
        String businessId = eventRegister.getBusinessId();
        String eventName = eventRegister.getEventName();
        // A registration whose notify parameters do not parse is skipped, with no send and no
        // record.
        Optional<EventRegister.NotifyParams> optional =
            JsonUtils.jsonToBean(eventRegister.getNotifyParams(), EventRegister.NotifyParams.class);
        if (!optional.isPresent()) {
            Logger.warn(LOG_TAG, "notify params is invalid : business id = %s, event = %s.", businessId, eventName);
            return;
        }
        EventRegister.NotifyParams notifyParams = optional.get();
        // The outgoing payload starts from the event JSON built from the business id, and the
        // caller's extra and eventName members are copied in. When a member is absent, Gson stores
        // it as JSON null.
        JsonObject notifyPayload = TriggerEventNotifyUtil.buildIntentEventJson(businessId);
        notifyPayload.add("extra", payload.get("extra"));
        notifyPayload.add("eventName", payload.get("eventName"));
        String json = JsonUtils.beanToJson(buildEventMessage(eventName, notifyPayload));
        NotifyService notifyService = new NotifyService();
        // A target with this package name is never notified, even though the message has already
        // been built.
        if ("com.huawei.recsys".equals(notifyParams.getPackageName())) {
            Logger.warn(LOG_TAG, "packageName is com.huawei.recsys and reject notify");
            return;
        }
        // Short-circuit: when isOhService is false, no call is made and the result counts as a
        // failure.
        boolean notifyResult = notifyParams.isOhService()
            && notifyService.onNotifyToZ(HwRecSysApp.getInstance(), notifyParams.getPackageName(),
                notifyParams.getServiceName(), TRIGGER_EVENT_NAME, json);
        if (notifyResult) {
            Logger.info(LOG_TAG, "success::notify event = %s, package = %s, service = %s", category,
                notifyParams.getPackageName(), notifyParams.getServiceName());
            // The timestamp is taken on success, before any bind scheduling, and stored per event
            // name and business id.
            long timer = System.currentTimeMillis();
            // A positive rebind delay queues an extra BindNotify message with an empty payload to
            // the same service after that delay. Zero or negative skips it.
            if (delay > 0L) {
                DsEventMessage message = buildEventMessage("BindNotify", new JsonObject());
                BindNotifyHelper.getInstance().delayNotify(notifyParams, TRIGGER_EVENT_NAME, message, delay);
            }
            PersistenceKeyValUtils.insertOrUpdate(eventName, businessId, timer);
        } else {
            Logger.warn(LOG_TAG, "fail::notify event = %s, package = %s, service = %s", category,
                notifyParams.getPackageName(), notifyParams.getServiceName());
        }
    }

    /**
     * synchronized serializes concurrent executions on this action instance; scheduled
     * notifications run later, outside the lock.
     */
    private synchronized void notifyRegisters(Context context, String category,
        List<EventRegister> eventRegisterDataInfos, final JsonObject payload) {
        String packageName = TriggerEventNotifyUtil.resolvePackageName(context, category);
        for (EventRegister eventRegister : eventRegisterDataInfos) {
            final String businessId = eventRegister.getBusinessId();
            final String eventName = eventRegister.getEventName();
            Optional<ExtraParams> optional = JsonUtils.jsonToBean(eventRegister.getEventExtras(), ExtraParams.class);
            if (!optional.isPresent()) {
                Logger.warn(LOG_TAG, "event extra is invalid : business id = %s, event = %s.", businessId, eventName);
                continue;
            }
            if (!TriggerEventNotifyUtil.shouldNotify(optional.get(), businessId, eventName)) {
                Logger.warn(LOG_TAG, "no need to notify : business id = %s, event = %s.", businessId, eventName);
                continue;
            }
            // Two separate delays: delayMillis postpones the whole notification, and the rebind
            // delay is passed on to notifyRegister for the follow-up bind message. Example:
            // delayMillis 0 with rebind 3000 sends now and queues the bind after 3000 ms, while
            // delayMillis 5000 schedules the full send after 5000 ms.
            long delayMillis = TriggerEventNotifyUtil.getDelayMillis(optional.get());
            long delay = TriggerEventNotifyUtil.getRebindDelayMillis(optional.get());
            if (delayMillis <= DEFAULT_DELAY) {
                notifyRegister(packageName, eventRegister, category, delay, payload);
                continue;
            }
            scheduleNotify(packageName, eventRegister, category, delayMillis, delay, payload);
        }
    }

    /**
     * Wraps the arguments in DelayNotifyRunnable and hands it to DelayedExTask with the
     * decision-flow instance. When it later runs, the registration is not checked by shouldNotify
     * again.
     */
    private static void scheduleNotify(final String packageName, final EventRegister eventRegister,
        final String category, long delayMillis, final long delay, final JsonObject payload) {
        Logger.info(LOG_TAG, "notify businuss delayed %d", delayMillis);
        new DelayedExTask(new DelayNotifyRunnable(packageName, eventRegister, category, delay, payload))
            .delayedExTask(Decisionflow.getInstance(), delayMillis);
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("inputKey", inputKey);
        expectNonEmptyOf("queryCategoryKey", queryCategoryKey);
    }

    @Override
    protected void doExecute(Context context) {
        String category = context.getString(queryCategoryKey, "");
        if (TextUtils.isEmpty(category)) {
            Logger.warn(LOG_TAG, "category should not be null.");
            return;
        }

        Object obj = context.get(inputKey);
        // Anything other than a List, including a missing entry, ends the action with only a
        // warning; no failure callback is posted.
        if (!(obj instanceof List)) {
            Logger.warn(LOG_TAG, "inputKey value should be list.");
            return;
        }
        JsonObject payload = new JsonObject();
        // A missing or non-JsonObject extra entry leaves the empty payload in place.
        if (!TextUtils.isEmpty(extraPayload)) {
            Object extra = context.get(extraPayload);
            if (extra instanceof JsonObject) {
                payload = (JsonObject) extra;
            }
        }

        // Unchecked cast: the elements are assumed to be EventRegister records, and the loop in
        // notifyRegisters reads them that way.
        List<EventRegister> eventRegisterDataInfos = (List<EventRegister>) obj;
        if (eventRegisterDataInfos.isEmpty()) {
            Logger.warn(LOG_TAG, "eventRegisterDataInfos is empty.");
            return;
        }
        notifyRegisters(context, category, eventRegisterDataInfos, payload);
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public void setQueryCategoryKey(String queryCategoryKey) {
        this.queryCategoryKey = queryCategoryKey;
    }

    /**
     * Holds the arguments of a delayed notification so that notifyRegister later runs with the
     * same values, including the rebind delay.
     */
    private static class DelayNotifyRunnable implements Runnable {
        private String packageName;
        private final EventRegister register;
        private String category;
        private long delay;
        private JsonObject payload;

        DelayNotifyRunnable(String packageName, EventRegister register, String category, long delay, final JsonObject payload) {
            this.packageName = packageName;
            this.register = register;
            this.category = category;
            this.delay = delay;
            this.payload = payload;
        }

        @Override
        public void run() {
            notifyRegister(packageName, register, category, delay, payload);
        }
    }
}
