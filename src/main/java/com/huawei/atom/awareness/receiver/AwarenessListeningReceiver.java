/*
 * Turns context-awareness broadcasts into scheduler requests and decision-flow events. onReceive
 * starts a CA connect, then handles the single-fence form (eventCategory plus fenceKey) at once on
 * the broadcast thread. It then posts the event-list form (a HashSet of fact maps) to a thread
 * task. Extras from the fence callback intent and the trigger bundle are merged into every fact
 * event. App open and close events are dropped by isFilterEvent when the callback data shows the
 * same package and the current HiPlay scene is not FA.
 */
package com.huawei.atom.awareness.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.agent.util.DataCacheHelper;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterRecordSpUtil;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.FenceState;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 用户活动订阅event广播接收器
 *
 */
public class AwarenessListeningReceiver extends BroadcastReceiver {
    private static final String TAG = "AwarenessListeningReceiver";

    /**
     * Each HashMap element becomes a BaseFact-backed Event and is dispatched on its own; elements
     * that are not maps, or that do not parse, are skipped without stopping the loop.
     */
    private void handleEventList(Intent intent) {
        // The handler stops only when the device is neither provisioned nor has finished user
        // setup; either one being true lets processing continue.
        if (!SystemSettings.isDeviceProvisioned() && !SystemSettings.isUserSetupComplete()) {
            Logger.info(TAG, "device has not setup completed");
            return;
        }
        Serializable eventList = intent.getSerializableExtra("eventList");
        // A missing extra or any non-HashSet type ends processing silently, with no log.
        if (!(eventList instanceof HashSet)) {
            return;
        }
        if (((HashSet)eventList) == null || ((HashSet) eventList).size() == 0) {
            Logger.warn(TAG, "event list is null");
            return;
        }
        // 有些上报信息中会携带extra数据
        Map<String, Object> extraMap = getExtraMap(intent);
        for (Object e : (HashSet) eventList) {
            if (!(e instanceof HashMap)) {
                continue;
            }
            HashMap contentMap = (HashMap) e;
            if (Logger.isDebugOn()) {
                Logger.debug(TAG, "%s", contentMap.toString());
            }
            BaseFact fact = BaseFact.fromMap(contentMap);
            if (fact == null) {
                continue;
            }
            Event event = new Event(fact);
            // The merged extras are added to each event before filtering, so they reach both the
            // scheduler request and the decision-flow event.
            event.putValues(extraMap);
            if (isFilterEvent(intent, event.getCategory())) {
                continue;
            }
            handleFactEvent(event, intent);
        }
    }

    /**
     * Keys from the callback intent are copied first and trigger-bundle keys second, so on a
     * duplicate key the trigger value wins.
     */
    private Map<String, Object> getExtraMap(Intent intent) {
        Map<String, Object> extraMap = new HashMap<>();
        Intent extraFenceCallback;
        // If reading the parcelable throws, an empty map is returned and the trigger bundle is not
        // read either.
        try {
            extraFenceCallback = intent.getParcelableExtra("BROADCAST_FENCE_CALLBACK_INTENT");
        } catch (Exception e) {
            Logger.error(TAG, "Exception in getExtraMap");
            return extraMap;
        }
        if (extraFenceCallback != null) {
            Bundle fenceCallbackBundle = extraFenceCallback.getExtras();
            if (fenceCallbackBundle != null) {
                for (String key : fenceCallbackBundle.keySet()) {
                    extraMap.put(key, fenceCallbackBundle.get(key));
                }
            }
        }
        // 栅栏触发时携带的数据
        Bundle triggerData = intent.getBundleExtra("FENCE_TRIGGER_BUNDLE_DATA");
        if (triggerData != null) {
            for (String key : triggerData.keySet()) {
                extraMap.put(key, triggerData.get(key));
            }
        }
        return extraMap;
    }

    /**
     * The single-fence path sends the event to the tasks recorded for the fence key, then to the
     * decision flow if DfEventBuilder produces an event.
     */
    private void handleAwarenessEvent(Intent intent) {
        String category = intent.getStringExtra("eventCategory");
        String fenceKey = intent.getStringExtra("fenceKey");
        Logger.info(TAG, "fenceKey is %s, category is %s", fenceKey, category);
        // Broadcasts without either field are ignored here; the event-list path may still handle
        // them.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(fenceKey)) {
            Logger.debug(TAG, "Context awareness for old version");
            return;
        }
        if (isFilterEvent(intent, category)) {
            return;
        }
        // The bundle is present only when the fence parses from the intent and has both a state
        // and extras.
        Optional<Bundle> argsOpt = Optional.ofNullable(AwarenessFence.parseFrom(intent))
            .map(AwarenessFence::getState)
            .map(FenceState::getExtras);
        List<String> taskIds = RegisterRecordSpUtil.getTaskIds(fenceKey);
        // The task ids are passed as the list's string form, for example "[a, b]".
        RequestEvent event = new RequestEvent(category, String.valueOf(taskIds));
        argsOpt.ifPresent(bundle -> event.putArg("args", bundle));
        Logger.info(TAG, "%s event execute result is %b", category, Scheduler.getInstance().dispatchRequest(event));
        DfEventBuilder.createFenceEvent(category, fenceKey, argsOpt.orElse(null))
            .ifPresent(decisionFlowEvent -> Executor.distribute(new DecisionflowDistributor(decisionFlowEvent)));
    }

    /**
     * The request id comes from the event's businessCategory value and falls back to an empty
     * string when it is missing or not a String.
     */
    private void handleFactEvent(Event event
            , Intent intent) {
        RequestEvent requestEvent = RequestEvent.build(event.getValues(), null);
        // The app-life callback JSON is attached to the request only when it is non-empty.
        String callback = intent.getStringExtra("REGISTER_APP_LIFE_FENCE_CALLBACK__INTENT");
        Logger.debug(TAG, "REGISTER_APP_LIFE_FENCE_CALLBACK_INTENT %s", callback);
        if (!TextUtils.isEmpty(callback)) {
            requestEvent.putArg("appLifeFenceCallback", callback);
        }
        String category = Optional.of(requestEvent)
            .map(RequestEvent::getExtras)
            .map(extra -> extra.get("businessCategory"))
            .filter(instance -> instance instanceof String)
            .map(cate -> (String) cate)
            .orElse("");
        requestEvent.setId(category);
        Scheduler.getInstance().dispatchRequest(requestEvent);
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder
            .createFromEventData(event.getValues(), null)));
    }

    /**
     * An event is dropped only when isSameApp and isNotFaScene are both true.
     */
    private boolean isFilterEvent(Intent intent, String category) {
        return isSameApp(intent, category) && isNotFaScene();
    }

    /**
     * 判断当前场景是否不是FA
     *
     */
    private boolean isNotFaScene() {
        // If no cached HiPlay fact exists, the scene counts as not FA, so filtering can apply.
        BaseFact hiPlayFact = DataCacheHelper.get(
                "HuaweiHiPlay", "hiplayFact", Fact.class);
        String sceneCategory = hiPlayFact != null ? hiPlayFact.getString("curScene") : null;
        if ("CATEGORY_FA".equals(sceneCategory)) {
            Logger.info(TAG, "Current scene is FA");
            return false;
        }
        return true;
    }

    /**
     * Only AppOpenEvent and AppCloseEvent can be treated as the same app. Any missing or
     * unparsable callback data also counts as the same app, so the event is filtered.
     */
    private boolean isSameApp(Intent intent, String category) {
        if (!category.equals("AppOpenEvent")
                && !category.equals("AppCloseEvent")) {
            return false;
        }
        String callback = intent.getStringExtra("REGISTER_APP_LIFE_FENCE_CALLBACK__INTENT");
        Logger.debug(TAG, callback);
        if (TextUtils.isEmpty(callback)) {
            return true;
        }
        Map eventMap = (Map) JsonUtil.json2Bean(callback);
        if (eventMap == null) {
            return true;
        }
        Object lastPkgObj = eventMap.get("lastPackageName");
        if (lastPkgObj == null
                || !(lastPkgObj instanceof String)) {
            return true;
        }
        String lastPackage = lastPkgObj.toString();
        Object packageObject = eventMap.get("column0");
        if (packageObject != null
                && packageObject instanceof String) {
            // Example: lastPackageName "a" and column0 "b" gives false, so the event is kept;
            // equal values give true.
            return lastPackage.equals(packageObject.toString());
        }
        return true;
    }


    /**
     * 接收事件
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "on Receive");
        // The connect is started before the null check, so it runs for every broadcast.
        CaServiceImpl.getInstance().connect();
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }
        handleAwarenessEvent(intent);
        // The event list is handled on the ContextAwareness thread, after the single-fence
        // handling has returned.
        Scheduler.getInstance().postThreadTask(ContextAwareness.getInstance(), () -> {
            handleEventList(intent);
        });
    }
}
