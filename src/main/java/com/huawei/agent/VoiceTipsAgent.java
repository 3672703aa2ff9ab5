/*
 * A singleton scheduler component that turns voice-tips app enter and exit requests into internal
 * decision-flow fence events. Exit events are posted to the decision-flow handler at once. Enter
 * events are posted after a delay read from the tips global-rule table, and are dropped if the
 * last context-awareness touch timestamp is missing or not older than that delay. Eager
 * initialization registers the tips-info table observer only when the systips switch is on, and
 * shouldHandle also requires that switch.
 */
package com.huawei.agent;

import android.os.Bundle;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.huawei.agent.observer.TipsInfoObserver;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.loader.DataLoader;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.polymeric.idschannel.rdb.IdsRdbTableHelper;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Voice tips agent
 */
public class VoiceTipsAgent extends Component implements InitializeEager, Execute {
    /**
     * 语音Tips信息变更事件
     */
    public static final String TIPS_INFO_CHANGE_EVENT = "tipsInfoChangeEvent";

    /**
     * 语音Tips开关关闭事件
     */
    public static final String TIPS_SWITCH_OFF_EVENT = "sysTipsSwitchOffEvent";

    /**
     * 语音Tips开关开启事件
     */
    public static final String TIPS_SWITCH_ON_EVENT = "sysTipsSwitchOnEvent";

    /**
     * voiceTips App进入标识
     */
    private static final String APP_ENTER_IDENTIFIER = "voiceTipsAppEnterFence";

    /**
     * voiceTips App退出标识
     */
    private static final String APP_EXIT_IDENTIFIER = "voiceTipsAppExitFence";

    /**
     * voiceTip App进入事件
     */
    private static final String APP_ENTER_EVENT = "voiceTipsAppEnterEvent";

    /**
     * voiceTip App退出事件
     */
    private static final String APP_EXIT_EVENT = "voiceTipsAppExitEvent";

    /**
     * decisionFlow内部事件， 进入voiceTips事件
     */
    private static final String INTERNAL_EVENT_VOICE_TIPS_ENTER = "internalEventVoiceTipsEnter";

    /**
     * decisionFlow内部事件，退出voiceTips事件
     */
    private static final String INTERNAL_EVENT_VOICE_TIPS_EXIT = "internalEventVoiceTipsExit";

    /**
     * CA 快照id
     */
    private static final String CA_SNAPSHOT_PARAM = "Ca.100000016";

    /**
     * 快照中时间戳字段
     */
    private static final String SNAPSHOT_TIMESTAMP = "timestamp";

    /**
     * Key for the snapshot mode argument passed when reading the context-awareness snapshot; the
     * enter check sets it to 0.
     */
    private static final String SNAPSHOT_MODE = "mode";

    /**
     * 1S对应的ms数
     */
    private static final long ONE_SEC_MILLI_SEC = 1000L;

    /**
     * 非法值
     */
    private static final long INVALID_VALUE = -1L;

    /**
     * 事件参数键
     */
    private static final String ARGS = "args";

    private static final String TAG = "VoiceTipsAgent";

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final VoiceTipsAgent INSTANCE = new VoiceTipsAgent();
    }

    private VoiceTipsAgent() {
        super(ComponentName.VOICE_TIPS, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    /**
     * 获取VoiceTipsAgent单例
     *
     * @return VoiceTipsAgent单例对象
     */
    public static VoiceTipsAgent getInstance() {
        return VoiceTipsAgent.SingletonHolder.INSTANCE;
    }

    /**
     * Returns the Bundle stored under the args key of the event extras; missing extras, a missing
     * key or a non-Bundle value all yield a new empty Bundle, so callers never receive null.
     */
    private Bundle getArgs(final RequestEvent requestEvent) {
        Object arg = Optional.ofNullable(requestEvent.getExtras())
                .map(extras -> extras.get(VoiceTipsAgent.ARGS))
                .orElse(new Bundle());

        if (!(arg instanceof Bundle)) {
            return new Bundle();
        } else {
            return (Bundle) arg;
        }
    }

    /**
     * Reads the delay column of the first row of the tips global-rule table and treats it as
     * seconds, e.g. a stored 5 gives 5000 ms; a failed query, a nonzero return code, no rows or a
     * non-Integer value gives INVALID_VALUE.
     */
    private long getDelay() {
        String dbColumn = "delay";
        Optional<IdsCommonResponseData> ids = IdsRdbTableHelper.query("t_ids_rdb_va_tips_global_rule",
                null,
                Collections.singletonList(dbColumn),
                dbColumn);

        if (!ids.isPresent() || ids.get().getRetCode() != 0) {
            Logger.error(TAG, "query data from global_rule fail or globalRuleData is empty, so it's invalid");
            return INVALID_VALUE;
        }

        List<Map<String, Object>> globalRuleDatas = ids.get().getDataValues();
        if (globalRuleDatas == null || globalRuleDatas.isEmpty()) {
            Logger.warn(TAG, "globalRuleDatas is empty, so it's invalid");
            return INVALID_VALUE;
        }

        Object value = globalRuleDatas.get(0).get(dbColumn);

        // Multiplying by the long constant widens the int first, so a large second count does not
        // overflow int.
        return value instanceof Integer ?
                ((int) value) * ONE_SEC_MILLI_SEC :
                INVALID_VALUE;
    }

    /**
     * Parses the snapshot JSON and reads its timestamp field as a long; unparsable JSON, a missing
     * field or a JSON null gives INVALID_VALUE.
     */
    private long getTimestamp(String snapshotData) {
        return JsonUtils.getJsonObject(snapshotData)
                .map(data -> data.get(SNAPSHOT_TIMESTAMP))
                .filter(jsonElement -> !jsonElement.isJsonNull())
                .map(JsonElement::getAsLong)
                .orElse(INVALID_VALUE);
    }

    private void handleActivityEnterEvent(RequestEvent eventInfo) {
        Bundle args = getArgs(eventInfo);
        // A negative delay, including INVALID_VALUE, aborts before anything is scheduled; a delay
        // of 0 is allowed.
        long delay = getDelay();
        if (delay < 0) {
            Logger.error(TAG, "the value of delay is invalid");
            return;
        }

        // The check runs on the decision-flow handler once the delay has elapsed, so it reads the
        // touch timestamp as it is then, not as it was at the enter request.
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance(), () -> {
            // 仅当最近一次触摸时间有效且距今超过delay时才分发进入事件
            Map<String, Object> snapshotArgs = Collections.singletonMap(SNAPSHOT_MODE, 0);
            long timestamp = getTimestamp(DataLoader.getData(CA_SNAPSHOT_PARAM, snapshotArgs));

            // The timestamp is compared with elapsedRealtime, so it is read as time since boot.
            // Example: delay 5000, timestamp 100000, now 103000 gives interval 3000, and the event
            // is dropped; at now 106000 the interval 6000 exceeds the delay and the event goes
            // out.
            long interval = SystemClock.elapsedRealtime() - timestamp;
            if (timestamp <= 0 || delay >= interval) {
                Logger.debug(TAG, "touchTimestamp:%d is invalids or delay:%d > interval:%d", timestamp, delay,
                        interval);
                return;
            }

            // The args bundle captured before scheduling is attached to the fence event under the
            // enter identifier.
            DecisionflowDistributor eventDistributor = new DecisionflowDistributor(
                    DfEventBuilder.createFenceEvent(INTERNAL_EVENT_VOICE_TIPS_ENTER, APP_ENTER_IDENTIFIER, args).orElse(null));
            Executor.distribute(eventDistributor);
        }, delay);
    }

    private void handleActivityExitEvent(RequestEvent eventInfo) {

        Bundle args = getArgs(eventInfo);
        // Exit has no delay or timestamp check and is posted immediately, so an exit can be
        // distributed before a still-pending enter check runs.
        Scheduler.getInstance().postHandlerTask(Decisionflow.getInstance(), () -> {
            DecisionflowDistributor eventDistributor = new DecisionflowDistributor(
                    DfEventBuilder.createFenceEvent(INTERNAL_EVENT_VOICE_TIPS_EXIT, APP_EXIT_IDENTIFIER, args).orElse(null));
            Executor.distribute(eventDistributor);
        });
    }

    /**
     * Registers the shared TipsInfoObserver on the tips-info table; in this class only onInitEager
     * calls it.
     */
    private void registerObserverToIds() {
        String tipsInfoTable = "t_ids_rdb_va_tips_info";
        IdsRdbTableHelper.registerObserver(TipsInfoObserver.getInstance(), tipsInfoTable);
    }

    @Override
    public void execute(RequestEvent eventInfo) {
        if (eventInfo == null) {
            return;
        }
        String category = eventInfo.getCategory();
        // Only the two app enter and exit categories do work; any other category is just logged.
        switch (category) {
            case VoiceTipsAgent.APP_ENTER_EVENT:
                handleActivityEnterEvent(eventInfo);
                break;
            case VoiceTipsAgent.APP_EXIT_EVENT:
                handleActivityExitEvent(eventInfo);
                break;
            default:
                Logger.debug(TAG, "Voice tips not support event %s", category);
        }
    }

    @Override
    public void onInitEager() {
        // With the switch off, initialization returns without registering the tips-info observer.
        if (!SwitchManager.getInstance().isSwitchOn("systips_switch")) {
            Logger.warn(TAG, "Voice tips switch is off");
            return;
        }

        registerObserverToIds();
        Logger.info(TAG, "Voice tips switch is on : %b.",
                SwitchManager.getInstance().isSwitchOn("systips_switch"));
    }

    @Override
    public void setDependencies() {
        // The enter path relies on both dependencies: context awareness for the touch snapshot and
        // decision flow for the handler the tasks are posted to.
        Scheduler.getInstance().addDependencies(getId(), new int[]{
                ContextAwareness.getInstance().getId(),
                Decisionflow.getInstance().getId()});
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        }
        String category = event.getCategory();
        List<String> events = Arrays.asList(APP_ENTER_EVENT, APP_EXIT_EVENT);

        // Enter or exit categories and general events are accepted only while the systips switch
        // is on; the switch is read on every call, so a change affects routing immediately.
        return (events.contains(category)
                || event.isGeneralEvent())
                && SwitchManager.getInstance().isSwitchOn("systips_switch");
    }
}
