/*
 * Holds a tree of fence nodes and drives its lifecycle: fire has the tree register its atomic
 * fences, and destroy has it unregister them. Both report to an optional AcfOperationListener once
 * every future the nodes handed back has completed. Atomic nodes pass those futures in through
 * onAtomicFenceRegistered and onAtomicFenceUnregistered, into two lists that waitForFutures drains
 * as one batch and checks on a pool thread. onTriggered publishes the triggering event and resets
 * the tree. A failed registration or a rebind failure publishes the failure event plus an
 * unregisterAcf event for the flow instance. Fence identifiers and args are evaluated against the
 * shared context.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.AcfOperationListener.AcfOperation;
import com.huawei.intelligence.hibrain.decisionflow.awareness.acf.AcfOperationListener.AcfOperationResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import lombok.NonNull;

public class ArbitraryComposedFence implements Serializable {
    private static final String TAG = "ArbitraryComposedFence";
    private static final long DEFAULT_TIMEOUT_IN_MILLS = 3000;
    private static final long serialVersionUID = 1L;
    /**
     * Used when no AcfOperationListener component is registered; its empty body means every
     * listener call made here lands on the interface's default methods.
     */
    private static final AcfOperationListener NO_OP_LISTENER = new AcfOperationListener() {};
    /**
     * Completion callback for waits whose outcome needs no report; failures still reach onFailure,
     * because onAtomicFencesCompleted calls it before the consumer.
     */
    private static final Consumer<AcfOperationResult> NO_OP_CONSUMER = result -> {
    };

    /**
     * Register futures that atomic nodes hand back during fire or re-registration; each wait
     * snapshots and empties the list. Transient, so readObject rebuilds it.
     */
    private transient List<CompletableFuture<Boolean>> atomicFenceRegisterFutures = new ArrayList<>();


    /**
     * Unregister futures collected while nodes tear down their fences; drained by the wait in
     * destroy.
     */
    private transient List<CompletableFuture<Boolean>> atomicFenceUnregisterFutures = new ArrayList<>();

    private String identifier;
    private String businessId;
    /**
     * Sent as the data of every event published by publishEvent, together with businessId.
     */
    private Map<String, Object> extras = new HashMap<>();

    private String triggeringEvent;
    private String failureEvent;
    /**
     * Expression context for fence identifiers and args; it also supplies the instanceId read by
     * publishUnregisterAcfEvent.
     */
    private Context context;
    private AcfNode root;
    private long timeoutInMills = DEFAULT_TIMEOUT_IN_MILLS;

    private TriggeringMode triggeringMode;

    /**
     * Starts the DESTROY operation, lets the tree unregister its fences, then reports once every
     * unregister future collected meanwhile completes. With none collected, the listener hears
     * SUCCESSFUL at once on this thread; otherwise it hears later from a pool thread.
     */
    public void destroy() throws DecisionflowException {
        Logger.trace(TAG, "Acf %s destroyed.", identifier);

        AcfOperationListener listener = resolveListener();
        listener.onOperationStarted(this, AcfOperation.DESTROY);

        // Atomic nodes add their unregister futures to this acf during this call, so the wait
        // below must come after it.
        root.destroy();

        waitForUnregisterFutures(result -> notifyDestroy(listener, result));
    }

    /**
     * Returns whatever the evaluator yields for the expression in this acf's context; atomic nodes
     * use it for fence args.
     */
    public Object evalAsObject(String expression) {
        return EvaluatorUtils.evaluate(expression, context);
    }

    /**
     * Throws when the evaluator yields no string; atomic nodes use this for fence identifiers,
     * which must be text.
     */
    public String evalAsString(String expression) {
        Optional<String> result = EvaluatorUtils.evaluateToString(expression, context);
        if (!result.isPresent()) {
            throw new DecisionflowException("expression %s evaluate result should be string.", expression);
        }
        return result.get();
    }

    /**
     * Checks the required fields, starts the FIRE operation, has the tree register its atomic
     * fences and reports the outcome once all their register futures finish.
     */
    public void fire() throws DecisionflowException {
        Logger.trace(TAG, "Acf %s fired.", identifier);
        checkSanity();

        AcfOperationListener listener = resolveListener();
        listener.onOperationStarted(this, AcfOperation.FIRE);

        // Nodes whose evaluated key is already registered add no future, so a repeated fire may
        // report SUCCESSFUL at once with an empty batch.
        root.fire();

        waitForRegisterFutures(result -> notifyFire(listener, result));
    }

    /**
     * Called by atomic nodes while they register; the future joins the batch checked by the next
     * wait.
     */
    public void onAtomicFenceRegistered(@NonNull CompletableFuture<Boolean> registerResult) {
        atomicFenceRegisterFutures.add(registerResult);
    }

    /**
     * Null or empty ids are ignored. Any register futures queued while the visitor walks the tree
     * are then waited on, with failures routed to onFailure.
     */
    public void onAtomicFenceTriggered(String fenceId) {
        if (TextUtils.isEmpty(fenceId)) {
            return;
        }
        root.accept(new TriggerAtomicFenceVisitor(fenceId));
        waitForRegisterFutures(NO_OP_CONSUMER);
    }

    public void onAtomicFenceUnregistered(@NonNull CompletableFuture<Boolean> unregisterResult) {
        atomicFenceUnregisterFutures.add(unregisterResult);
    }

    /**
     * Publishes the failure event, which is skipped when unset, then asks for this acf's flow
     * instance to be unregistered. It also runs on pool threads, from onAtomicFencesCompleted.
     */
    public void onFailure() {
        Logger.trace(TAG, "Acf %s register fence failed.", identifier);

        publishEvent(failureEvent);
        publishUnregisterAcfEvent();
    }

    /**
     * The visitor walks every node; a single atomic node holding a key listed in rebindFailInfo is
     * enough to fail the whole acf.
     */
    public void onRebindFail(@NonNull Map<String, Object> rebindFailInfo) {
        RebindFailVisitor rebindFailVisitor = new RebindFailVisitor(rebindFailInfo);
        root.accept(rebindFailVisitor);
        if (rebindFailVisitor.isRebindFailed()) {
            Logger.debug(TAG, "Acf %s exist rebind fail.", identifier);
            onFailure();
        }
    }

    /**
     * Publishes the triggering event, then resets the tree so that composite nodes start over for
     * the next trigger.
     */
    public void onTriggered() {
        Logger.trace(TAG, "Acf %s triggered.", identifier);

        publishEvent(triggeringEvent);
        root.reset();
    }

    /**
     * Volatile atomic nodes unregister and register again, re-evaluating their identifiers. Only
     * the new register futures are waited on; unregister futures stay queued until destroy waits
     * on them.
     */
    public void reRegisterVolatileFences() {
        root.accept(new ReRegisterVolatileFencesVisitor());
        waitForRegisterFutures(NO_OP_CONSUMER);
    }

    /**
     * Returns the live list rather than a copy, so changes through it affect the next wait.
     */
    public List<CompletableFuture<Boolean>> getAtomicFenceRegisterFutures() {
        return atomicFenceRegisterFutures;
    }

    public List<CompletableFuture<Boolean>> getAtomicFenceUnregisterFutures() {
        return atomicFenceUnregisterFutures;
    }

    public String getBusinessId() {
        return businessId;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getFailureEvent() {
        return failureEvent;
    }

    public String getIdentifier() {
        return identifier;
    }

    public AcfNode getRoot() {
        return root;
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }

    public String getTriggeringEvent() {
        return triggeringEvent;
    }

    public TriggeringMode getTriggeringMode() {
        return triggeringMode;
    }

    public void setAtomicFenceRegisterFutures(final List<CompletableFuture<Boolean>> atomicFenceRegisterFutures) {
        this.atomicFenceRegisterFutures = atomicFenceRegisterFutures;
    }

    public void setAtomicFenceUnregisterFutures(final List<CompletableFuture<Boolean>> atomicFenceUnregisterFutures) {
        this.atomicFenceUnregisterFutures = atomicFenceUnregisterFutures;
    }

    public void setBusinessId(final String businessId) {
        this.businessId = businessId;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public void setExtras(final Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setFailureEvent(final String failureEvent) {
        this.failureEvent = failureEvent;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public void setRoot(final AcfNode root) {
        this.root = root;
    }

    public void setTimeoutInMills(final long timeoutInMills) {
        this.timeoutInMills = timeoutInMills;
    }

    public void setTriggeringEvent(final String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    /**
     * Accepts only the exact lowercase names, so "sequential" gives SEQUENTIAL, while
     * "Sequential", null or empty throws DecisionflowException.
     */
    public void setTriggeringMode(String triggeringMode) {
        if (TextUtils.isEmpty(triggeringMode)) {
            throw new DecisionflowException("triggeringMode should not be empty.");
        }
        switch (triggeringMode) {
            case "parallel":
                this.triggeringMode = TriggeringMode.PARALLEL;
                break;
            case "sequential":
                this.triggeringMode = TriggeringMode.SEQUENTIAL;
                break;
            case "preemptive":
                this.triggeringMode = TriggeringMode.PREEMPTIVE;
                break;
            default:
                throw new DecisionflowException("triggering mode %s is not supported.", triggeringMode);
        }
    }

    /**
     * Looked up from the container on each call rather than held in a field.
     */
    private DecisionflowActivator resolveActivator() {
        return Container.getInstance().getComponentByClass(DecisionflowActivator.class);
    }

    /**
     * Falls back to NO_OP_LISTENER, so callers never need a null check.
     */
    private AcfOperationListener resolveListener() {
        return Container.getInstance().findComponent(AcfOperationListener.class).orElse(NO_OP_LISTENER);
    }

    /**
     * Reached only after allOf completed without error, so every future is done and getNow returns
     * its real value. A false value counts as failure, and a null value trips the assertion.
     */
    private boolean isRegisterSuccessful(CompletableFuture<Boolean> registerFuture) {
        try {
            Boolean defaultVal = Boolean.FALSE;
            Assert.assertNotNull(registerFuture.getNow(defaultVal), "Register result should not be null.");
            return registerFuture.getNow(defaultVal);
        } catch (CancellationException | CompletionException ex) {
            return false;
        }
    }

    /**
     * failureEvent, businessId and extras may stay unset, because publishEvent skips an empty
     * event name.
     */
    private void checkSanity() {
        ValidationUtil.checkNotNull("root", root);
        ValidationUtil.checkNotNull("triggeringMode", triggeringMode);
        ValidationUtil.checkNotNull("triggeringEvent", triggeringEvent);
        ValidationUtil.checkNotNull("identifier", identifier);
        ValidationUtil.checkNotNull("context", context);
    }

    private void notifyDestroy(final AcfOperationListener acfListener, AcfOperationResult result) {
        acfListener.onOperationFinished(this, AcfOperation.DESTROY, result);
    }

    private void notifyFire(final AcfOperationListener acfListener, AcfOperationResult result) {
        acfListener.onOperationFinished(this, AcfOperation.FIRE, result);
    }

    /**
     * Runs on the pool thread once allOf settles. Example: results [true, false] give ex == null,
     * but the second fails isRegisterSuccessful, so onFailure runs and the consumer gets FAILURE.
     * [true, true] gives SUCCESSFUL. Any exceptional completion sets ex and fails at once.
     */
    private void onAtomicFencesCompleted(final Consumer<AcfOperationResult> listener, final List<CompletableFuture<Boolean>> futures, Void result, Throwable ex) {
        if (ex != null) {
            onFailure();
            listener.accept(AcfOperationResult.FAILURE);
            return;
        }
        for (CompletableFuture<Boolean> register : futures) {
            if (!isRegisterSuccessful(register)) {
                onFailure();
                listener.accept(AcfOperationResult.FAILURE);
                return;
            }
        }
        listener.accept(AcfOperationResult.SUCCESSFUL);
    }

    /**
     * Null or empty names publish nothing; the event carries businessId and extras as its data.
     */
    private void publishEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        DecisionflowEvent decisionflowEvent = DecisionflowEvent.builder().name(event).businessId(businessId).data(extras).build();
        resolveActivator().activate(decisionflowEvent);
    }

    /**
     * Only a non-empty String stored under the internal variable instanceId produces an
     * unregisterAcf event; anything else is just logged.
     */
    private void publishUnregisterAcfEvent() {
        Object instanceId = context.getInternalVariable("instanceId");
        if (instanceId instanceof String && !TextUtils.isEmpty((String) instanceId)) {
            DecisionflowEvent event = DecisionflowEvent.builder().name("unregisterAcf").instanceId((String) instanceId).build();
            resolveActivator().activate(event);
        } else {
            Logger.debug(TAG, "Instance id should be string and not empty.");
        }
    }

    /**
     * With nothing queued, the consumer runs at once on the caller's thread. Otherwise the result
     * is checked asynchronously on ThreadUtil's pool after every future in the batch completes.
     */
    private void waitForFutures(List<CompletableFuture<Boolean>> registerFutures, Consumer<AcfOperationResult> listener) {
        if (registerFutures.isEmpty()) {
            listener.accept(AcfOperationResult.SUCCESSFUL);
            return;
        }
        // Copy then clear, so futures added while this batch is pending form the next batch
        // instead of being checked here.
        List<CompletableFuture<Boolean>> tempRegisterFutures = new ArrayList<>(registerFutures);
        registerFutures.clear();

        CompletableFuture.allOf(tempRegisterFutures.toArray(new CompletableFuture[0]))
                .whenCompleteAsync((result, ex) -> onAtomicFencesCompleted(listener, tempRegisterFutures, result, ex), ThreadUtil.getThreadPool());
    }

    private void waitForRegisterFutures(Consumer<AcfOperationResult> listener) {
        waitForFutures(atomicFenceRegisterFutures, listener);
    }

    private void waitForUnregisterFutures(Consumer<AcfOperationResult> listener) {
        waitForFutures(atomicFenceUnregisterFutures, listener);
    }

    /**
     * The transient lists are null after deserialization because field initializers do not run, so
     * they are recreated empty here; any futures from before serialization are gone.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        atomicFenceRegisterFutures = new ArrayList<>();
        atomicFenceUnregisterFutures = new ArrayList<>();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public enum TriggeringMode {
        PARALLEL,
        SEQUENTIAL,
        PREEMPTIVE
    }
}
