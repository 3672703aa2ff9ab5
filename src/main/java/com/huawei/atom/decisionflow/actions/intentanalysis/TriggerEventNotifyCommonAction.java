/*
 * Sends a triggered event to every registered business service, replying inside the session each
 * registration stored. doExecute reads the category and the list of EventRegister records from the
 * context. notifyRegisters builds one shared payload and submits each registration to a limited
 * thread pool. Each task goes through notifyBusinessOf, which drops registrations that are invalid
 * or declined by shouldNotify, and either calls notifyBusiness at once or schedules it after a
 * positive delay. notifyBusiness builds the message, picks one of two notify channels by
 * isOhService, and records the notify time on success.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.ExtraParams;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.utils.PersistenceKeyValUtils;
import com.huawei.common.data.CommonEvent;
import com.huawei.common.data.CommonEventMessage;
import com.huawei.common.data.DsEvent;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.service.NotifyService;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.ThreadPool;
import com.huawei.dis.communication.CommunicationUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TriggerEventNotifyCommonAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String LOG_TAG = "TriggerEventNotifyCommonAction";

    /**
     * A delay at or below this value sends the notification on the current thread instead of
     * scheduling it.
     */
    private static final long DEFAULT_DELAY = 0L;

    private static final String PACKAGE_NAME_KEY = "packageName";

    private static final String PACKAGE_KEY = "package";

    /**
     * Message name written into every outgoing session, whether the session was parsed or newly
     * built.
     */
    private static final String SESSION_MESSAGE_NAME = "triggerEvent";

    private static final String APP_UNINSTALL_EVENT = "AppUninstall";

    private static final String RECENT_APP_CHANGE_EVENT = "RecentAppChange";

    /**
     * Method name passed to both notify channels.
     */
    private static final String NOTIFY_METHOD_NAME = "triggerEvent";

    private String inputKey = "";

    private String queryCategoryKey = "";

    /**
     * 上报触发的事件
     *
     * @param eventName 事件名称
     * @param payload 事件内容
     * @param session json数据
     * @return 消息体
     */
    private static CommonEventMessage buildCommonEventMessage(String eventName, JsonObject payload, String session,
        String contentVersion) {
        // When the stored session JSON parses, it is reused, so the reply keeps the original
        // session id and version.
        Optional<Session> sessionOpt = JsonUtils.jsonToBean(session, Session.class);
        Session realSession;
        if (!sessionOpt.isPresent()) {
            // 如果session转对象失败,则自己构造
            realSession = Session.builder()
                .messageName(SESSION_MESSAGE_NAME)
                .sender("NativeIntentionAnalysis")
                .sessionId(SystemUtil.getRandomUuid())
                .version("1.0.0")
                .build();
        } else {
            // 转session换成功后修改掉message name
            realSession = sessionOpt.get();
            // 更新消息类型
            realSession.setMessageName(SESSION_MESSAGE_NAME);
            // 更换sender和receiver
            String sender = realSession.getSender();
            String receiver = realSession.getReceiver();
            // Swapping the two fields addresses the reply back to the original sender: a stored
            // session from S to R becomes one from R to S.
            realSession.setReceiver(sender);
            realSession.setSender(receiver);
        }

        Header header = Header.builder().name(eventName).namespace("Event").build();
        List<DsEvent> events = Collections.singletonList(DsEvent.builder().header(header).payload(payload).build());
        // The registration's contentVersion becomes the event version, and the single-element
        // event list wraps the given payload.
        CommonEvent commonEvent = CommonEvent.builder().eventVersion(contentVersion).eventDatas(events).build();
        return CommonEventMessage.builder().session(realSession).event(commonEvent).build();
    }

    private static void notifyBusiness(EventRegister eventRegister, final JsonObject payload, String packageName) {
        Logger.info(LOG_TAG, "executeNotifyBusiness start");
        String businessId = eventRegister.getBusinessId();
        String eventName = eventRegister.getEventName();
        String session = eventRegister.getSession();
        String contentVersion = eventRegister.getContentVersion();
        Logger.info(LOG_TAG, "executeNotifyBusiness middle");
        Optional<EventRegister.NotifyParams> optional =
            JsonUtils.jsonToBean(eventRegister.getNotifyParams(), EventRegister.NotifyParams.class);
        if (!optional.isPresent()) {
            Logger.warn(LOG_TAG, "notify params is invalid : business id = %s, event = %s.", businessId, eventName);
            return;
        }
        // The message is built and serialized before the channel is chosen, so both channels carry
        // the same JSON.
        CommonEventMessage message = buildCommonEventMessage(eventName, payload, session, contentVersion);
        Logger.info(LOG_TAG, "executeNotifyBusiness build event end");
        final String json = JsonUtils.beanToJson(message);
        Logger.info(LOG_TAG, "executeNotifyBusiness end");
        EventRegister.NotifyParams notifyParams = optional.get();
        Logger.info(LOG_TAG, "executeNotifyBusiness build event");
        boolean notifyBusinessResult;
        NotifyService notifyService = new NotifyService();
        // isOhService selects the channel: onNotifyToZ receives the JSON directly, and onNotifyToA
        // receives it as the response entry of a one-element map.
        if (notifyParams.isOhService()) {
            notifyBusinessResult =
                notifyService.onNotifyToZ(HwRecSysApp.getInstance(), notifyParams.getPackageName(), notifyParams.getServiceName(),
                    NOTIFY_METHOD_NAME, json);
        } else {
            Map<String, String> params = new HashMap<>(1);
            params.put("response", json);
            notifyBusinessResult =
                notifyService.onNotifyToA(HwRecSysApp.getInstance(), notifyParams.getPackageName(), notifyParams.getServiceName(),
                    NOTIFY_METHOD_NAME, params);
        }
        if (notifyBusinessResult) {
            Logger.info(LOG_TAG, "success::notify event = %s, package = %s, service = %s, message = %s.", packageName,
                notifyParams.getPackageName(), notifyParams.getServiceName(), CommunicationUtil.maskString(json));
            // Only a successful send records the current time under the event name and business
            // id; a failure is only logged, with the JSON masked.
            PersistenceKeyValUtils.insertOrUpdate(eventName, businessId, System.currentTimeMillis());
        } else {
            Logger.warn(LOG_TAG, "fail::notify event = %s, package = %s, service = %s, message = %s", packageName,
                notifyParams.getPackageName(), notifyParams.getServiceName(), CommunicationUtil.maskString(json));
        }
    }

    /**
     * Task body run on the thread pool. It forwards to notifyBusinessOf, so the extras check,
     * shouldNotify and the immediate send all happen on the worker thread.
     */
    private static void dispatchNotify(EventRegister eventRegister, final JsonObject payload, String packageName) {
        notifyBusinessOf(eventRegister, payload, packageName);
    }

    /**
     * The lock covers only building the payload and submitting tasks. The notifications run
     * concurrently on LIMITED_TASK_EXECUTOR, with no ordering between registrations.
     */
    private synchronized void notifyRegisters(Context context, String category,
        List<EventRegister> eventRegisterDataInfos) {
        // The payload is built once per execution, and the same JsonObject instance is shared by
        // every task and by any delayed runnable.
        final JsonObject payload = TriggerEventNotifyUtil.buildEventJson(context, category);
        for (EventRegister eventRegister : eventRegisterDataInfos) {
            ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> dispatchNotify(eventRegister, payload, category));
        }
    }

    /**
     * Schedules notifyBusiness directly through DelayNotifyRunnable, so the extras and
     * shouldNotify are not checked again when it fires.
     */
    private static void scheduleNotify(final JsonObject payload, final EventRegister eventRegister, final String category,
        long delayMillis) {
        Logger.info(LOG_TAG, "notify businuss delayed %d", delayMillis);
        new DelayedExTask(new DelayNotifyRunnable(eventRegister, payload, category))
            .delayedExTask(Decisionflow.getInstance(), delayMillis);
    }

    /**
     * Public static entry point that applies the same gating as the pool tasks. Extras that fail
     * to parse, or a refusal from shouldNotify, return with a warning. A delay of 0 sends on the
     * calling thread, while a delay of 2000 schedules the send after 2000 ms.
     */
    public static void notifyBusinessOf(EventRegister eventRegister, final JsonObject payload, String category) {
        final String businessId = eventRegister.getBusinessId();
        final String eventName = eventRegister.getEventName();
        Optional<ExtraParams> optional = JsonUtils.jsonToBean(eventRegister.getEventExtras(), ExtraParams.class);
        if (!optional.isPresent()) {
            Logger.warn(LOG_TAG, "event extra is invalid:business id = %s, event = %s.", businessId, eventName);
            return;
        }
        if (!TriggerEventNotifyUtil.shouldNotify(optional.get(), businessId, eventName)) {
            Logger.warn(LOG_TAG, "no need to notify : business id = %s, event = %s.", businessId, eventName);
            return;
        }
        long delayMillis = TriggerEventNotifyUtil.getDelayMillis(optional.get());
        if (delayMillis <= DEFAULT_DELAY) {
            notifyBusiness(eventRegister, payload, category);
        } else {
            scheduleNotify(payload, eventRegister, category, delayMillis);
        }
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
        // Anything other than a List, including a missing entry, ends the action with a warning
        // and no notification.
        if (!(obj instanceof List)) {
            Logger.warn(LOG_TAG, "inputKey value should be list.");
            return;
        }
        // Unchecked cast: the elements are assumed to be EventRegister records.
        List<EventRegister> eventRegisterDataInfos = (List<EventRegister>) obj;
        if (eventRegisterDataInfos.isEmpty()) {
            Logger.warn(LOG_TAG, "eventRegisterDataInfos is empty.");
            return;
        }
        notifyRegisters(context, category, eventRegisterDataInfos);
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public void setQueryCategoryKey(String queryCategoryKey) {
        this.queryCategoryKey = queryCategoryKey;
    }

    /**
     * Holds a registration, the shared payload and the category so that notifyBusiness can run
     * later with the same values.
     */
    private static class DelayNotifyRunnable implements Runnable {
        private final EventRegister register;
        private JsonObject payload;
        private String category;

        DelayNotifyRunnable(EventRegister register, final JsonObject payload, String category) {
            this.register = register;
            this.payload = payload;
            this.category = category;
        }

        @Override
        public void run() {
            notifyBusiness(register, payload, category);
        }
    }
}
