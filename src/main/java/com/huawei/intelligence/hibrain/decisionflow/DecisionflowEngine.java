/*
 * Routes each decision-flow event to the instances it should drive. doActivate gathers running
 * instances that match the event plus new ones built from templates the template manager resolves.
 * activateInstances queues the event on each, dispatches it on a worker thread and returns one
 * result future per instance. activate does this on the caller's thread when the event has no
 * queue name; otherwise it enqueues the event in a named queue whose handler is activateEvent.
 * Managers and listener are fetched from the container on every use.
 */
package com.huawei.intelligence.hibrain.decisionflow;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateManager;
import com.huawei.intelligence.hibrain.decisionflow.parser.DecisionflowResourceUpdater;
import com.huawei.intelligence.hibrain.decisionflow.util.NamedSequentialQueues;
import com.huawei.intelligence.hibrain.decisionflow.util.ReclaimableNamedSequentialQueues;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import lombok.NonNull;

public class DecisionflowEngine extends ComponentAware implements DecisionflowActivator {
    private static final String TAG = DecisionflowEngine.class.getSimpleName();

    /**
     * Folds pairwise with thenCombine: for f0, f1, f2 the result is (f0+f1)+f2, completing with
     * null after all finish, or exceptionally if any fails. The list must not be empty;
     * activateEvent checks that first.
     */
    private CompletableFuture<DecisionflowResult> combineAll(List<CompletableFuture<DecisionflowResult>> futures) {
        Assert.assertTrue(!futures.isEmpty(), "No futures to combine");
        CompletableFuture<DecisionflowResult> result = futures.get(0);
        for (int i = 1; i < futures.size(); i++) {
            result = result.thenCombine(futures.get(i), (dumbResult1, dumbResult2) -> null);
        }
        return result;
    }

    /**
     * Each instance gets its own event wrapper and future, so results stay separate though all
     * share one source event.
     */
    private List<CompletableFuture<DecisionflowResult>> activateInstances(List<DecisionflowInstance> readyInstances, DecisionflowEvent event) {
        List<CompletableFuture<DecisionflowResult>> result = new ArrayList<>(readyInstances.size());
        for (DecisionflowInstance instance : readyInstances) {
            CompletableFuture<Object> instanceFuture = new CompletableFuture<>();
            DecisionflowInstanceEvent instanceEvent = new DecisionflowInstanceEvent(event, instanceFuture);
            instance.enqueueEvent(instanceEvent);
            // A newly created instance must be registered before dispatch; if the manager refuses
            // it, it gets no result future and no dispatch, though the event was already queued on
            // it.
            if (instance.isNewActivated()) {
                boolean addToManagerSucc = getInstanceManager().tryAddInstance(instance);
                if (!addToManagerSucc) {

                    Logger.trace(TAG, "instance of %s is removed for not being registered to manager", instance.getTemplate().getTemplateId());
                    continue;
                }
            }
            DecisionflowResult cachedResult = DecisionflowResult.builder()
                    .setTemplateId(instance.getTemplate().getTemplateId())
                    .setInstanceId(instance.getId())
                    .build();
            // Fires when the instance completes its event future, carrying a result prebuilt with
            // template and instance ids; whatever setResult returns becomes the value.
            result.add(instanceEvent.getResultFuture().thenApply(cachedResult::setResult));

            String taskName = "instance id:" + instance.getId() + "and eventName:" + event.getName();

            // Dispatch is asynchronous, so this method returns before any instance has processed
            // the event.
            ThreadUtil.submit(taskName, instance::dispatch);
        }
        return result;
    }

    private DecisionflowTemplateManager getTemplateManager() {
        return getComponent(DecisionflowTemplateManager.class);
    }

    private DecisionflowInstanceManager getInstanceManager() {
        return getComponent(DecisionflowInstanceManager.class);
    }

    private DecisionflowEngineExecutionListener getExecutionListener() {
        return getComponent(DecisionflowEngineExecutionListener.class);
    }

    private void drainEventQueue(DecisionflowEvent event) {
        drainQueue(event.getQueueName());
    }

    /**
     * Completes the event's own future at once with the per-instance futures, then returns a stage
     * that completes once all of them finish; an event that reached no instance gives empty.
     */
    private Optional<CompletionStage<?>> activateEvent(DecisionflowEvent pendingEvent) {
        List<CompletableFuture<DecisionflowResult>> resultsOfSingleEvent = doActivate(pendingEvent);
        pendingEvent.getResultFuture().complete(resultsOfSingleEvent);

        if (resultsOfSingleEvent.isEmpty()) {
            return Optional.empty();
        } else {
            CompletableFuture<Void> future = new CompletableFuture<>();
            // The failure argument is ignored, so a failing instance still lets this stage
            // complete normally.
            combineAll(resultsOfSingleEvent).whenComplete((dumbResult, ex) -> {
                future.complete(null);
            });
            return Optional.of(future);
        }
    }

    private <T> List<T> concat(List<T> list1, List<T> list2) {
        List<T> concatenation = new ArrayList<>(list1.size() + list2.size());
        concatenation.addAll(list1);
        concatenation.addAll(list2);

        return concatenation;
    }

    /**
     * Registers activateEvent as this queue's handler; when queued events run is decided by the
     * queue implementation.
     */
    private void drainQueue(String queueName) {
        eventQueues.registerHandler(queueName, event -> activateEvent(event));
    }

    /**
     * Existing matches come first in the concatenation, so they are queued and dispatched before
     * new ones. Example: two matching running instances plus one resolved template yield three
     * futures, the new instance's last.
     */
    List<CompletableFuture<DecisionflowResult>> doActivate(DecisionflowEvent event) {

        List<DecisionflowInstance> existedWfInstances;

        if (event.isDispatchAllowed()) {
            existedWfInstances = getInstanceManager().findInstancesByEvent(event);
        } else {
            existedWfInstances = new ArrayList<>(0);
        }
        Logger.trace(TAG, "activate active instance num:%d", existedWfInstances.size());

        Set<DecisionflowTemplate> activatedWfTemplates;

        // Keeps a second instance from being created under an instance id already in use by the
        // manager.
        if (event.isEligibleForDispatch() && !getInstanceManager().isInstanceIdTaken(event.getInstanceId())) {
            activatedWfTemplates = getTemplateManager().resolveForEvent(event);
        } else {
            activatedWfTemplates = new HashSet<>(0);
        }
        // The listener is told even when nothing was resolved, receiving an empty set.
        getExecutionListener().onTemplatesActivated(activatedWfTemplates, event);

        List<DecisionflowInstance> activatedWfInstances = activatedWfTemplates.stream()
                .map(templ -> templ.newInstanceWithId(event.getInstanceId()))
                .collect(Collectors.toList());
        Logger.trace(TAG, "activate new instance num:%d", activatedWfInstances.size());

        List<DecisionflowInstance> instancesOfEvent = concat(existedWfInstances, activatedWfInstances);

        return activateInstances(instancesOfEvent, event);
    }

    public void loadTemplates(@NonNull DecisionflowEvent event) {
        Objects.requireNonNull(event, "event is marked non-null but is null");
        Logger.info(TAG, "manually load template from l2 cache to l1 cache");
        if (event.isEligibleForDispatch()) {
            getTemplateManager().resolveManually(event);
        }
    }

    /**
     * Without a queue name the activation runs on the calling thread and the event's future holds
     * the result list on return. With one, the event is queued first and a task named after the
     * event then registers the handler, so activation happens later off this thread.
     */
    @Override
    public void activate(DecisionflowEvent event) {
        if (TextUtils.isEmpty(event.getQueueName())) {
            event.getResultFuture().complete(doActivate(event));
        } else {
            eventQueues.enqueue(event.getQueueName(), event);

            ThreadUtil.submit(event.getName(), () -> drainEventQueue(event));
        }
    }

    public void offloadTemplates(@NonNull DecisionflowEvent event) {
        Objects.requireNonNull(event, "event is marked non-null but is null");
        Logger.info(TAG, "manually offload template from l1 cache");
        if (event.isEligibleForDispatch()) {
            getTemplateManager().applyPolicyToEventTemplates(event);
        }
    }

    public void deleteDiscardedTemplates() {
        getComponent(DecisionflowTemplateL2Cache.class).deleteDiscardedTemplates();
    }

    /**
     * On success the template manager upgrades the parsed templates and the instance manager gets
     * those it reports as failed; success is returned either way. Otherwise the updater's reason
     * is returned, and a RuntimeException becomes a message and a log entry instead of
     * propagating.
     */
    public UpgradeResult updateResources(Set<String> entryDfIds, Set<String> dfXmlPaths) {
        String failReason;
        try {
            DecisionflowResourceUpdater updater = new DecisionflowResourceUpdater();
            boolean succ = updater.update(entryDfIds, dfXmlPaths);

            if (succ) {
                Collection<DecisionflowTemplate> updatedTemplates = updater.getTemplates().values();
                List<DecisionflowTemplate> failedTemplates = getTemplateManager().upgradeTemplates(updatedTemplates);
                getInstanceManager().onTemplatesUpdated(failedTemplates);
                return UpgradeResult.builder()
                        .success(true)
                        .message(Constant.EMPTY)
                        .build();
            } else {
                failReason = updater.getFailReason();
            }
        } catch (RuntimeException e) {
            failReason = SensitiveInfoProcessor.formatMessage("decisionflow failed to load data", e);
            Logger.verbose(getClass().getSimpleName(), failReason);
        }
        return UpgradeResult.builder()
                .success(false)
                .message(failReason)
                .build();
    }

    /**
     * One set of named queues per engine, filled by activate and given handlers by drainQueue.
     */
    private NamedSequentialQueues<DecisionflowEvent> eventQueues = new ReclaimableNamedSequentialQueues<>();
}
