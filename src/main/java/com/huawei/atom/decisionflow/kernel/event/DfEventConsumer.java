/*
 * Routes decisionflow events into one of two queues, a normal queue and a fast-channel queue, and
 * dispatches each event by its priority. The choice of queue comes from the fast-channel config,
 * which matches the event name and, when configured, the sub-events parsed from the event's JSON
 * message. Each queue is drained on the shared thread pool only after its gate flag is set: flush
 * opens the normal queue, and the fast-channel init system event opens the fast-channel queue.
 * Until then, offered events wait in their queue. System events run local setup steps, internal
 * and business events activate the engine, and temp-task events go to the temp task service.
 */
package com.huawei.atom.decisionflow.kernel.event;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.atom.decisionflow.DatabaseMigrateHelper;
import com.huawei.atom.decisionflow.ExecutionSwitch;
import com.huawei.atom.decisionflow.kernel.PrioritySequentialQueue;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.atom.decisionflow.localresource.DecisionflowAssetResources;
import com.huawei.atom.decisionflow.manager.DecisionflowFastChannelConfig;
import com.huawei.atom.decisionflow.util.FastChannelConfigOperator;
import com.huawei.common.MemoryManager;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngine;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceRepository;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceStateListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateManager;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.tempservice.service.TempTaskProvideOperator;
import com.huawei.tempservice.service.TempTaskServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Consumer class for decisionflow events
 */
public class DfEventConsumer extends ComponentAware implements ExecutionSwitch {
    private static final String TAG = "DfEventConsumer";

    private static final String PARSING_EVENT = "decisionflowParsingEvent";

    private static final String COMPONENT_INIT_EVENT = "decisionflowComponentInitEvent";

    private static final String FAST_CHANNEL_INIT_EVENT = "fastChannelInitEvent";

    private static final String PRE_PROCESS_EVENT = "callTempTaskServiceToPreProcess";

    private static final String ESTIMATOR_REGISTERING_EVENT = "estimatorRegisteringEvent";

    private static final String MIGRATE_DATABASE_EVENT = "migrateDatabaseEvent";

    /**
     * Preference key for the last DS asset version installed, compared against
     * SystemSettings.getDsVersion() to decide whether assets are reinstalled.
     */
    private static final String ASSET_RESOURCE_VERSION_KEY = "decisionflowAssetResourceUpdateVersion";

    /**
     * Preference key for the wall-clock millis of the last asset refresh, read by
     * needsResourceUpdate for its eight-hour rule.
     */
    private static final String LAST_PARSING_TIME_KEY = "lastTempTaskParsingTime";

    /**
     * These two names are handled by the engine through runEngineEvent, but only when they arrive
     * with system priority.
     */
    private static final String SYSTEM_READY_EVENT = "SystemReadyEvent";

    private static final String IDS_RESOURCE_REFRESHED_EVENT = "IdsResourceRefreshedEvent";

    /**
     * Key in an event's data map whose value, if it is a String, is parsed as a JSON DsMessage
     * carrying sub-event names.
     */
    private static final String MESSAGE_KEY = "message";

    /**
     * Upper bound for awaitWithTimeout; once it passes, the step's future is forced to true and
     * the drain continues.
     */
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * Gate for the normal queue; until flush sets it, enqueueEvent only offers events and starts
     * no drain.
     */
    private AtomicBoolean normalQueueStarted = new AtomicBoolean(false);

    /**
     * Gate for the fast-channel queue, set only by enableFastChannel when the fast-channel init
     * system event runs.
     */
    private AtomicBoolean fastChannelEnabled = new AtomicBoolean(false);

    private PrioritySequentialQueue<PriorityDfEvent> normalQueue = new PrioritySequentialQueue<PriorityDfEvent>();

    private PrioritySequentialQueue<PriorityDfEvent> fastChannelQueue = new PrioritySequentialQueue<PriorityDfEvent>();

    /**
     * Maps the engine's flow futures onto a Boolean. An exception is passed on, and a null or
     * empty flow list gives false. Otherwise the result is true once every flow future is done,
     * including when some flows failed, because the combined error is ignored.
     */
    private void completeFromInternalFlows(CompletableFuture<Boolean> future, List<CompletableFuture<DecisionflowResult>> flows, Throwable t) {
        if (t != null) {
            future.completeExceptionally(t);
            return;
        }

        if (flows == null || flows.size() == 0) {
            future.complete(false);
            return;
        }

        // The combined future's error argument is not read, so a failed flow still completes the
        // result with true.
        combineFutures(flows).whenComplete((result, error) -> {
            future.complete(true);
        });
    }

    /**
     * Installs asset resources when the DS version is Long.MIN_VALUE or when isValueChanged
     * reports a change for the stored key, then stores that version. For example, a current
     * version of Long.MIN_VALUE always installs, and the stored value then becomes
     * "-9223372036854775808".
     */
    private static void refreshAssetResources() {
        long curAssetVersion = SystemSettings.getDsVersion();
        if (curAssetVersion == Long.MIN_VALUE || ParameterUpdateHelper.isValueChanged(ASSET_RESOURCE_VERSION_KEY, String.valueOf(curAssetVersion))) {
            Logger.info(TAG, "update resource from assets.");
            DecisionflowAssetResources.installAssetResources();
            ParameterUpdateHelper.saveValue(ASSET_RESOURCE_VERSION_KEY, String.valueOf(curAssetVersion));
        } else {
            Logger.info(TAG, "no need to update.");
        }
        // Saved in both branches, so needsResourceUpdate's eight-hour window restarts even when no
        // install happened.
        ParameterUpdateHelper.saveValue(LAST_PARSING_TIME_KEY, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Calls the static no-argument loadAssetResources on a class located by reflection, so there
     * is no compile-time dependency on it. Any reflective failure, including an exception thrown
     * inside the method and wrapped as InvocationTargetException, is logged and swallowed.
     */
    private static void loadEstimatorResources() {
        Class<?> asset = null;
        try {
            asset = Class.forName("com.huawei.estimator.localresource.EstimatorLocalResource");
            Method method = asset.getMethod("loadAssetResources");
            method.invoke(null);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            Logger.error("Decision", "EstimatorLocalResource does not exist");
        }
    }

    /**
     * Activates the engine and maps its flow list into the Boolean future through
     * completeFromFlowResults. The caller then blocks on that future with awaitWithTimeout.
     */
    private void runEngineEvent(DecisionflowEvent event, CompletableFuture<Boolean> future) {
        getComponent(DecisionflowEngine.class).activate(event);
        event.getResultFuture().whenComplete((flows, t) -> {
            completeFromFlowResults(future, flows, t);
        });
    }

    /**
     * Uses the same version test as refreshAssetResources. On a change it installs the
     * fast-channel resources; otherwise it only loads their names. It stores neither the version
     * nor the parsing time, so updating the stored version is left to refreshAssetResources.
     */
    private static void refreshFastChannelResources() {
        long curAssetVersion = SystemSettings.getDsVersion();
        if (curAssetVersion == Long.MIN_VALUE || ParameterUpdateHelper.isValueChanged(ASSET_RESOURCE_VERSION_KEY, String.valueOf(curAssetVersion))) {
            Logger.info(TAG, "update fast channel resource from assets.");
            DecisionflowAssetResources.installFastChannelResources();
        } else {
            DecisionflowAssetResources.loadFastChannelResourceNames();
            Logger.info(TAG, "no need to update.");
        }
    }

    /**
     * The future completes only when the temp task service calls back. handleSystemEvent bounds
     * that wait, so a missing callback costs at most TIMEOUT_SECONDS.
     */
    private static void callTempTaskPreProcess(CompletableFuture<Boolean> future) {
        IDecisionCallback.Stub clientCallback = new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) throws RemoteException {
                Logger.info(TAG, "temp task service finish pre-process");
                future.complete(true);
            }
        };
        // Sends an empty parameter map; the task name alone selects the pre-process work.
        TempTaskServiceClient.getInstance().executeTask("decisionflowSystemReadyTask", new HashMap<>(), clientCallback);
    }

    /**
     * Runs the migrations on the pool with the same future and blocks the draining thread for up
     * to 3 seconds. Because of the finally block, the future is always complete when this returns.
     * If the timeout hits first, any later completion by the migration has no effect on it.
     */
    private static void migrateDatabase(CompletableFuture<Boolean> future) {
        ThreadUtil.getThreadPool().execute(() -> DatabaseMigrateHelper.runMigrations(future));
        try {
            future.get(3, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "migrate database failed for %s", SensitiveUtil.getMessage(e));
        } finally {
            future.complete(true);
        }
    }

    /**
     * Folds the children with thenCombine so the result completes only after all of them. Example:
     * [c0, c1, c2] becomes (c0+c1)+c2, completing exceptionally if any child fails. The list must
     * be non-empty because index 0 is read; both callers check the size first.
     */
    private CompletableFuture<DecisionflowResult> combineFutures(List<CompletableFuture<DecisionflowResult>> children) {
        CompletableFuture<DecisionflowResult> result = children.get(0);
        for (int i = 1; i < children.size(); i++) {
            result = result.thenCombine(children.get(i), (r0, r1) -> {
                return null;
            });
        }
        return result;
    }

    /**
     * Registered before dispatch on the event's result future. When that future completes it
     * releases memory, then logs each failed flow and reports it under the "XmlRule" scene. System
     * events get an empty list, so nothing is reported for them.
     */
    private void reportExecutionFailures(@NonNull PriorityDfEvent priorityEvent) {
        priorityEvent.event.getResultFuture().whenComplete((flows, t) -> {
            MemoryManager.releaseMemory();
            if (t != null) {
                Logger.error(TAG, "Activating decisionflows by event failed for: %s", t);
                return;
            }
            if (flows == null) {
                Logger.error(TAG, "The futures of decisionflow execution should not be null.");
                return;
            }
            // Each flow gets its own listener, so one flow's failure is reported without waiting
            // for the others.
            flows.forEach(f -> f.whenComplete((result, error) -> {
                if (error != null) {
                    Logger.error(TAG, "Decisionflow execution failed for %s", String.valueOf(error));
                    ReportManager.getInstance().sceneExceptionReporter("XmlRule", String.format(Locale.ENGLISH, "Decisionflow execution failed for %s", String.valueOf(error)));
                }
            }));
        });
    }

    /**
     * Collects the "event" strings from each context's payload "events" array. Scanning stops at
     * the first context whose payload or events array is missing, and what was collected so far is
     * returned. Example: contexts [{events:[{event:"x"},{}]}, {no payload}, C] give ["x"], and C
     * is never read. Entries without "event" are skipped.
     */
    private List<String> extractSubEvents(List<DsContext> dsContextList) {
        List<String> subEvents = new ArrayList<>(2);
        for (DsContext context : dsContextList) {
            JsonObject payload = context.getPayload();
            if (payload == null) {
                Logger.warn(TAG, "payloadOpt is empty");
                return subEvents;
            }
            JsonArray eventsArr = payload.getAsJsonArray("events");
            if (eventsArr == null) {
                Logger.warn(TAG, "events is empty");
                return subEvents;
            }
            for (int i = 0; i < eventsArr.size(); i++) {
                JsonObject eventObj = eventsArr.get(i).getAsJsonObject();
                JsonElement eventEle = eventObj.get("event");
                String event = null;
                if (eventEle != null) {
                    event = eventEle.getAsString();
                    subEvents.add(event);
                }
            }
        }
        return subEvents;
    }

    private static void registerComponents() {
        getContainer().registerSupplier(DecisionflowInstanceManager.class, DecisionflowInstanceManager::new);
        getContainer().registerSupplier(DecisionflowInstanceStateListener.class, () -> getComponent(DecisionflowInstanceManager.class).andThen(getComponent(DecisionflowTemplateManager.class)));
    }


    /**
     * Runs the drain on the shared pool because handlers may block, for up to TIMEOUT_SECONDS, and
     * the caller of enqueueEvent or flush must not wait.
     */
    private void drainQueueAsync(PrioritySequentialQueue<PriorityDfEvent> queue) {
        ThreadUtil.getThreadPool().execute(() -> drainQueue(queue));
    }

    /**
     * Sets the flag before draining, so events offered from this point trigger their own drain,
     * while this drain handles those already waiting.
     */
    private void enableFastChannel() {
        Logger.debug(TAG, "fast channel switch is on");
        this.fastChannelEnabled.set(true);
        ThreadUtil.getThreadPool().execute(() -> drainFastChannelQueue());
    }

    /**
     * Used on the postEventAndDrain path. When every flow future is done, whether or not it
     * succeeded, it notifies TempTaskProvideOperator. It does not notify if the engine future
     * itself fails or yields null.
     */
    private void awaitTempTaskCompletion(@NonNull PriorityDfEvent priorityEvent) {
        priorityEvent.event.getResultFuture().whenComplete((flows, t) -> {
            MemoryManager.releaseMemory();
            if (t != null) {
                Logger.error(TAG, "Activating decisionflows by event failed for: %s", t);
                return;
            }
            if (flows == null) {
                Logger.error(TAG, "The futures of decisionflow execution should not be null.");
                return;
            }
            // allOf waits for all flows; the throwable passed to the next callback is ignored, so
            // the notification also fires after failures.
            CompletableFuture<Void> everyDone = CompletableFuture.allOf(flows.toArray(new CompletableFuture[0]));
            everyDone.whenComplete((listener, throwable) -> {
                Logger.debug(TAG, "tempTaskMonitor onTaskComplete");
                TempTaskProvideOperator.getInstance().onTaskComplete();
            });
        });
    }

    /**
     * Build the pre process event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildPreProcessEvent() {
        // These names reach handleSystemEvent only when wrapped with PRIORITY_SYSTEM; with another
        // priority they go to the engine or the temp task service as ordinary events.
        return DecisionflowEvent.builder().name(PRE_PROCESS_EVENT).build();
    }

    /**
     * Build the component init event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildComponentInitEvent() {
        return DecisionflowEvent.builder().name(COMPONENT_INIT_EVENT).build();
    }

    /**
     * Build the parsing event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildParsingEvent() {
        return DecisionflowEvent.builder().name(PARSING_EVENT).build();
    }

    /**
     * Build the estimator registering event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildEstimatorRegisteringEvent() {
        return DecisionflowEvent.builder().name(ESTIMATOR_REGISTERING_EVENT).build();
    }

    /**
     * Build the fast channel init event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildFastChannelInitEvent() {
        return DecisionflowEvent.builder().name(FAST_CHANNEL_INIT_EVENT).build();
    }

    /**
     * Blocks for up to TIMEOUT_SECONDS, and the finally block guarantees the future is complete on
     * return. Example: the pre-process callback never arrives, so after 60 seconds the timeout is
     * logged and the future becomes true. A future already completed with false or exceptionally
     * keeps that outcome, because complete has no effect then.
     */
    private void awaitWithTimeout(CompletableFuture<Boolean> future, String errorMsg) {
        try {
            future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.error(TAG, "%s for %s", errorMsg, e.getMessage());
        } finally {
            future.complete(true);
        }
    }

    /**
     * Follows the chain data, then the "message" String, then the DsMessage JSON, then its
     * contexts, then extractSubEvents. Any missing or invalid link returns an empty list, which
     * isFastChannelEvent treats as not fast-channel whenever sub-events are configured.
     */
    private List<String> parseSubEvents(PriorityDfEvent priorityEvent) {
        List<String> subEvents = new ArrayList<>(2);
        Map<String, Object> data = priorityEvent.event.getData();
        if (data == null) {
            Logger.warn(TAG, "data of event is null");
            return subEvents;
        }
        Object messageObj = data.get(MESSAGE_KEY);
        if (!(messageObj instanceof String)) {
            Logger.warn(TAG, "message is not in string type");
            return subEvents;
        }
        String message = (String) messageObj;
        if (TextUtils.isEmpty(message)) {
            Logger.warn(TAG, "message is empty");
            return subEvents;
        }

        Optional<DsMessage> dsMessageOpt = JsonUtils.jsonToBean(message, DsMessage.class);
        if (!dsMessageOpt.isPresent()) {
            Logger.warn(TAG, "dsMessageOpt is empty");
            return subEvents;
        }
        List<DsContext> contextList = dsMessageOpt.get().getContext();
        if (contextList != null) {
            subEvents = extractSubEvents(contextList);
        }

        Logger.debug(TAG, "subEvents is: %s", subEvents.toString());
        return subEvents;
    }

    /**
     * Build the migrate database event
     *
     * @return decisionflow event
     */
    static DecisionflowEvent buildMigrateDatabaseEvent() {
        return DecisionflowEvent.builder().name(MIGRATE_DATABASE_EVENT).build();
    }

    /**
     * Does not wait for the engine and returns empty. The outcome is observed only through
     * listeners already attached to the event's result future.
     */
    private Optional<CompletionStage<?>> handleBusinessEvent(DecisionflowEvent event) {
        Logger.info(TAG, "Handle business event： %s", event.getName());
        getComponent(DecisionflowEngine.class).activate(event);
        return Optional.empty();
    }

    /**
     * Every system branch returns an already completed future, and the internal branch returns one
     * that the engine's flows complete.
     */
    private Optional<CompletionStage<?>> dispatchByPriority(@NonNull PriorityDfEvent priorityEvent) {
        Optional<CompletionStage<?>> result;
        switch (priorityEvent.priority) {
            case PriorityDfEvent.PRIORITY_SYSTEM:
                result = handleSystemEvent(priorityEvent.event);
                // Completes the result future after the handler, which may have blocked, so
                // listeners from reportExecutionFailures or awaitTempTaskCompletion fire. If the
                // engine already completed it with its flows, this call has no effect.
                priorityEvent.event.getResultFuture().complete(Collections.emptyList());
                break;
            case PriorityDfEvent.PRIORITY_INTERNAL:
                result = handleInternalEvent(priorityEvent.event);
                break;
            case PriorityDfEvent.PRIORITY_TEMP_TASK:
                result = handleTempTaskEvent(priorityEvent.event);
                break;
            case PriorityDfEvent.PRIORITY_BUSINESS:
                result = handleBusinessEvent(priorityEvent.event);
                break;
            default:
                result = Optional.empty();
                // Completed here as well, so listeners attached before dispatch do not wait
                // forever on an unknown priority.
                priorityEvent.event.getResultFuture().complete(Collections.emptyList());
                Logger.error(TAG, "Unknown event priority: %d", priorityEvent.priority);
                break;
        }
        return result;
    }

    /**
     * Does not block the drain: the returned Boolean future completes later, when the engine's
     * flows finish, through completeFromInternalFlows.
     */
    private Optional<CompletionStage<?>> handleInternalEvent(DecisionflowEvent event) {
        Logger.info(TAG, "Handle internal event: %s", event.getName());
        getComponent(DecisionflowEngine.class).activate(event);
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        event.getResultFuture().whenComplete((flows, t) -> {
            completeFromInternalFlows(future, flows, t);
        });
        return Optional.of(future);
    }

    /**
     * Runs one setup step per event name. Quick steps complete the future with true right away.
     * Pre-process and system-ready or resource-refreshed block for up to 60 seconds, and migration
     * blocks for up to 3 seconds. An unknown name yields false. Every branch leaves the future
     * complete before it is returned.
     */
    private Optional<CompletionStage<?>> handleSystemEvent(DecisionflowEvent event) {
        String eventName = event.getName();
        Logger.info(TAG, "Handle system event: %s", eventName);
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        switch (eventName) {
            case COMPONENT_INIT_EVENT:
                initDecisionflowComponents();
                future.complete(true);
                break;
            case PARSING_EVENT:
                refreshAssetResources();
                future.complete(true);
                break;
            case PRE_PROCESS_EVENT:
                callTempTaskPreProcess(future);
                awaitWithTimeout(future, "consume temp task service failed");
                break;
            case SYSTEM_READY_EVENT:
            case IDS_RESOURCE_REFRESHED_EVENT:
                runEngineEvent(event, future);
                awaitWithTimeout(future, "consume system ready or ids resource refreshed in main process failed");
                break;
            case FAST_CHANNEL_INIT_EVENT:
                refreshFastChannelResources();
                future.complete(true);
                // Called after the fast-channel resources are refreshed, so queued fast-channel
                // events are drained only after installation or name loading has finished.
                enableFastChannel();
                break;
            case ESTIMATOR_REGISTERING_EVENT:
                loadEstimatorResources();
                future.complete(true);
                break;
            case MIGRATE_DATABASE_EVENT:
                migrateDatabase(future);
                break;
            default:
                Logger.error(TAG, "Unknown system event: %s", eventName);
                future.complete(false);
                break;
        }
        return Optional.of(future);
    }

    /**
     * Takes the caller's callback out of the data map and forwards the rest to the temp task
     * service. The result is relayed through a local stub, which swallows any exception thrown by
     * the caller's callback. Returns empty without waiting for the service.
     */
    private Optional<CompletionStage<?>> handleTempTaskEvent(DecisionflowEvent event) {
        Logger.info(TAG, "Handle temporary task service event: %s", event.getName());
        IDecisionCallback callback = null;
        Map<String, Object> data = event.getData();
        Object callbackObj = data.get("callback");
        if (callbackObj instanceof IDecisionCallback) {
            callback = (IDecisionCallback) callbackObj;
        }

        // The map sent below is this same data map, so the callback object is removed before the
        // map is handed to the service.
        data.remove("callback");
        final IDecisionCallback targetCallback = callback;
        IDecisionCallback.Stub clientCallback = new IDecisionCallback.Stub() {
            IDecisionCallback callbackRef = targetCallback;

            @Override
            public void onResult(Map result) throws RemoteException {
                Logger.info(TAG, "TempTaskServiceClient execute %s", callbackRef);
                try {
                    if (callbackRef != null) {
                        callbackRef.onResult(result);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "TempTaskServiceClient onResult Error !");
                }
            }
        };
        TempTaskServiceClient.getInstance().executeTask("decisionflowTask", event.getData(), clientCallback);
        return Optional.empty();
    }

    /**
     * The looked-up components are discarded, so the calls are made only for their effect inside
     * the container. A RuntimeException from any lookup skips the remaining ones and is logged;
     * the init event still completes with true.
     */
    private void initDecisionflowComponents() {
        try {
            Container.getInstance().getComponentByClass(ResourceInfoManager.class);
            Container.getInstance().getComponentByClass(DecisionflowTemplateL2Cache.class);
            Container.getInstance().getComponentByClass(DecisionflowInstanceRepository.class);
            Container.getInstance().getComponentByClass(DecisionflowKeyValue.class);
        } catch (RuntimeException e) {
            Logger.error(TAG, "init decisionflow component failed.", e);
        }
    }

    private boolean isFastChannelEvent(PriorityDfEvent priorityEvent) {
        // 1. has fast channel config
        // 2. check for main event
        // 3. if sub event exists, check for sub event
        // 4. no limit if no sub event
        Optional<DecisionflowFastChannelConfig> configOpt = FastChannelConfigOperator.getInstance().getConfig();
        if (!configOpt.isPresent()) {
            Logger.warn(TAG, "fast channel config is not init");
            return false;
        }
        List<DecisionflowFastChannelConfig.FastChannelEvent> configEvts = configOpt.get().getEvents();
        if (configEvts == null || configEvts.size() == 0) {
            Logger.warn(TAG, "fast channel config is not init");
            return false;
        }
        String currentEvt = priorityEvent.getEvent().getName();
        // Compares names with equals on the config entry, so a config event with a null name makes
        // this filter throw.
        List<DecisionflowFastChannelConfig.FastChannelEvent> filtered =
                configEvts.stream().filter(e -> e.getEventName().equals(currentEvt)).collect(Collectors.toList());
        if (filtered.size() == 0) {
            return false;
        }
        // Only the first config entry with this name counts; later duplicates are ignored.
        DecisionflowFastChannelConfig.FastChannelEvent curEvt = filtered.get(0);
        List<String> configSubEvts = curEvt.getSubEvents();
        if (configSubEvts == null || configSubEvts.size() == 0) {
            return true;
        }
        List<String> parsedSubEvents = parseSubEvents(priorityEvent);
        if (parsedSubEvents.size() == 0) {
            return false;
        }
        // Every parsed sub-event must be configured. Example: configured ["a","b"]; parsed ["a"]
        // gives true, and parsed ["a","c"] gives false.
        return configSubEvts.containsAll(parsedSubEvents);
    }

    /**
     * Applies the same mapping as completeFromInternalFlows for runEngineEvent. A false result
     * from an empty flow list is kept by awaitWithTimeout, because complete does not overwrite it.
     */
    private void completeFromFlowResults(CompletableFuture future, List<CompletableFuture<DecisionflowResult>> flows, Throwable t) {
        if (t != null) {
            future.completeExceptionally(t);
            return;
        }

        if (flows == null || flows.size() == 0) {
            future.complete(false);
            return;
        }

        combineFutures(flows).whenComplete((result, error) -> {
            future.complete(true);
        });
    }

    /**
     * Attaches failure reporting before dispatch, so the listener exists when a system or
     * unknown-priority branch completes the result future.
     */
    private Optional dispatchNormalEvent(PriorityDfEvent priorityEvent) {
        reportExecutionFailures(priorityEvent);
        return dispatchByPriority(priorityEvent);
    }

    /**
     * The cast assumes the queue holds only PriorityDfEvent, which holds for both queues this
     * class passes in.
     */
    private void drainQueue(PrioritySequentialQueue queue) {
        queue.tryProcess(event -> dispatchNormalEvent((PriorityDfEvent) event));
    }

    private Optional dispatchFastChannelEvent(PriorityDfEvent priorityEvent) {
        reportExecutionFailures(priorityEvent);
        return dispatchByPriority(priorityEvent);
    }

    /**
     * Drains with the same dispatch steps as the normal queue; it is started by enableFastChannel.
     */
    private void drainFastChannelQueue() {
        fastChannelQueue.tryProcess(event -> dispatchFastChannelEvent((PriorityDfEvent) event));
    }

    /**
     * Start processing events from normal queue
     */
    @Override
    public void flush() {
        // The flag is set before draining, so any event enqueued from now on also starts its own
        // drain.
        this.normalQueueStarted.set(true);
        drainQueueAsync(normalQueue);
    }

    /**
     * Whether need update resource.
     * @return true means should update resource
     */
    public boolean needsResourceUpdate() {
        // Returns true if the asset version test passes or the last refresh is old enough. The age
        // test passes when isChangeExceeding reports more than 28,800,000 ms, which is 8 hours,
        // between the stored parsing time and now.
        long curAssetVersion = SystemSettings.getDsVersion();
        boolean versionChanged = curAssetVersion == Long.MIN_VALUE || ParameterUpdateHelper.isValueChanged(ASSET_RESOURCE_VERSION_KEY, String.valueOf(curAssetVersion));

        long lastParsingTime = ParameterUpdateHelper.getLongValue(LAST_PARSING_TIME_KEY);
        boolean over8Hours = ParameterUpdateHelper.isChangeExceeding(lastParsingTime, System.currentTimeMillis(), TimeUnit.HOURS.toMillis(8));

        return versionChanged || over8Hours;
    }

    /**
     * Enqueue the event
     *
     * @param priorityEvent the event to be enqueued
     */
    public void enqueueEvent(@NonNull PriorityDfEvent priorityEvent) {
        // Decided on every enqueue, which parses the event's message JSON whenever the matched
        // config entry lists sub-events.
        if (isFastChannelEvent(priorityEvent)) {
            Logger.debug(TAG, "isFastChannelEvent: %s", priorityEvent.event.getName());
            // The event is offered before the gate is checked, so it waits in the queue if the
            // fast channel is not yet enabled.
            this.fastChannelQueue.offer(priorityEvent);
            if (this.fastChannelEnabled.get()) {
                drainQueueAsync(fastChannelQueue);
            }
        } else {
            this.normalQueue.offer(priorityEvent);
            if (this.normalQueueStarted.get()) {
                drainQueueAsync(normalQueue);
            }
        }
    }

    /**
     * enqueue priority event and start process queue
     *
     * @param priorityEvent the priority event to be processed
     */
    public void postEventAndDrain(@NonNull PriorityDfEvent priorityEvent) {
        // Skips both the fast-channel check and the normalQueueStarted gate, so the drain starts
        // at once even before flush.
        this.normalQueue.offer(priorityEvent);
        ThreadUtil.getThreadPool().execute(() -> drainNormalQueue());
    }

    private void drainNormalQueue() {
        this.normalQueue.tryProcess(event -> dispatchQueuedEvent(event));
    }

    /**
     * Attaches the temp-task completion notice instead of failure reporting, then dispatches with
     * the same priority rules.
     */
    private Optional dispatchQueuedEvent(PriorityDfEvent priorityEvent) {
        awaitTempTaskCompletion(priorityEvent);
        return dispatchByPriority(priorityEvent);
    }

    /**
     * Reports only on the normal queue; events waiting in the fast-channel queue are not counted.
     */
    public boolean isEventQueueEmpty() {
        return this.normalQueue.isEmpty();
    }
}
