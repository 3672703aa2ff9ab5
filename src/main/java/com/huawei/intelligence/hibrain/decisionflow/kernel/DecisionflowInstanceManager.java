package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceRepository.InstanceSummary;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Keeps each live instance either fully in the L1 cache or as a lightweight summary, never both.
 * Most mutations lock on the instances map; offloadToSummary and tryAddInstance also lock on this
 * object.
 */
public class DecisionflowInstanceManager extends AbstractInitializableComponent implements DecisionflowInstanceStateListener {

    private static final String LOG_TAG = "DecisionflowInstanceManager";
    private static final int SUFFIX_BOUND = 1000000;
    private static final long NO_RESULT = -1L;
    /**
     * Only used to build instance id suffixes, so it does not need to be cryptographically strong.
     */
    private Random random = new Random();

    /**
     * DecisionflowInstance Cache
     */
    private final Map<String, DecisionflowInstance> instances = new HashMap<>();
    /**
     * Summaries for instances whose template policy is "notCached"; they are restored to full
     * instances from the repository when an event drives them.
     */
    private final Map<String, InstanceSummary> instanceSummaries = new HashMap<>();


    /**
     * Transform a DecisionflowInstance into a InstanceSummary.
     *
     * @param instance the instance to be summarized.
     * @return the summary of the instance.
     */
    private InstanceSummary toSummary(final DecisionflowInstance instance) {
        return InstanceSummary.builder()
                .setTemplateId(instance.getTemplate().getTemplateKey())
                .setBusinessId(instance.getTemplate().getBusinessId())
                .setInstanceId(instance.getId())
                .setDrivenEvents(instance.getTriggeredEvents())
                .build();
    }


    /**
     * Cache the instance in L1 cache if no instance with the same id is cached yet.
     *
     * @param instance the instance to be cached.
     * @return the instance cached.
     */
    private DecisionflowInstance cacheInstance(@NonNull final DecisionflowInstance instance) {
        // If an object with the same id is already cached, the cached one wins and the caller must
        // use the return value.
        DecisionflowInstance instCached = instances.putIfAbsent(instance.getId(), instance);
        return instCached != null ? instCached : instance;
    }

    /**
     * delete old version instances
     *
     * @param templateId the template id and version.
     */
    private void deleteOldVersionInstances(final DecisionflowTemplateId templateId) {
        Logger.trace(LOG_TAG,"trying to delete old version instances for template %s of version %d.", templateId.getId(), templateId.getVersion());
        long deleteNum = getRepository().deleteOldVersionInstancesOf(templateId);

        // The repository returns -1 both for a failed query and for no matching records, so this
        // is only logged, not treated as an error.
        if (deleteNum == NO_RESULT) {
            Logger.info(LOG_TAG,"result is -1, might be query failed or no such records!");
        } else {
            Logger.trace(LOG_TAG,"successfully deleted %d instances.", deleteNum);
        }
    }


    /**
     * Purge the instances started from old version of template.
     *
     * @param template the updated template.
     */
    private void purgeTemplateInstances(DecisionflowTemplate template) {
        // Delete the instances from the persistence.
        deleteOldVersionInstances(template.getTemplateKey());

        // Remove the instances from the cache (l1 and l2).
        removeInstancesOf(template);

    }


    /**
     * Restore the instances to L1 cache and drop their summaries.
     *
     * @param instSummaries the instances loaded for the summaries.
     * @return the instances cached.
     */
    private List<DecisionflowInstance> restoreInstances(List<DecisionflowInstance> instSummaries) {
        List<DecisionflowInstance> instCached = new ArrayList<>();
        // The summary is dropped while the same lock is held, so no reader sees an id both cached
        // and summarized.
        synchronized (instances) {
            for (DecisionflowInstance inst : instSummaries) {
                instCached.add(cacheInstance(inst));
                instanceSummaries.remove(inst.getId());
            }
            return instCached;
        }
    }


    private String generateInstanceId(DecisionflowInstance instance) {
        String instId;
        // Suffix is in [0, 999999]; for example template id "tpl" gives ids from "tpl0" to
        // "tpl999999". The loop retries until an unused id is found, so it never ends once all
        // suffixes for a template are taken.
        do {
            instId = instance.getTemplate().getTemplateId() + random.nextInt(SUFFIX_BOUND);
        } while (isInstanceIdTaken(instId));
        return instId;
    }

    private DecisionflowInstanceRepository getRepository() {
        return ComponentAware.getComponent(DecisionflowInstanceRepository.class);
    }

    /**
     * Check if the instance is neither cached nor summarized.
     *
     * @param inst the instance to be checked.
     * @return true if the instance is in neither the L1 cache nor the summaries.
     */
    private boolean isFree(DecisionflowInstance inst) {
        // An id found in neither map has been swapped out or purged, so callers skip saving or
        // offloading it.
        return !instances.containsKey(inst.getId()) && !instanceSummaries.containsKey(inst.getId());
    }

    /**
     * Check if the instance is alive.
     *
     * @param instance the instance to be checked.
     * @return Alive means the instance is not invalid.
     */
    private boolean isAlive(DecisionflowInstance instance) {
        // This deletes invalid instances as a side effect, so it is not a pure check.
        return !removeIfInvalid(instance);
    }

    /**
     * Check if the instance is active.
     *
     * @param instance the instance to be checked.
     * @return Active means the instance is not invalid.
     */
    private boolean isActive(DecisionflowInstance instance) {
        return !removeIfInvalid(instance);
    }

    private void cacheOrSummarize(DecisionflowInstance instance) {
        // Exactly one of the two maps receives the instance, decided by the template cache policy.
        if (!"notCached".equals(instance.getTemplate().getInstanceCachePolicy())) {
            instances.put(instance.getId(), instance);
        }

        if ("notCached".equals(instance.getTemplate().getInstanceCachePolicy())) {
            instanceSummaries.put(instance.getId(), toSummary(instance));
        }
    }


    /**
     * Copy elements from two list to a new list.
     *
     * @param l1 the first list.
     * @param l2 the second list.
     * @param <T> the element type.
     * @return a new list with the elements of l1 followed by those of l2.
     */
    private <T> List<T> concatLists(List<T> l1, List<T> l2) {
        List<T> l = new ArrayList<>(l1.size() + l2.size());
        l.addAll(l1);
        l.addAll(l2);
        return l;
    }

    /**
     * The instance has been stopped or finished.
     * delete it from instances repository and instance cache.
     *
     * @param instance the finished instance.
     */
    private void deleteInstance(DecisionflowInstance instance) {
        // The finally block evicts the instance from L1 even if the repository delete throws.
        // Instances of templates driven only at the root by events are never deleted from the
        // repository here.
        try {
            if (!instance.getTemplate().isOnlyRootDrivenByEvent()) {
                getRepository().delete(instance);
            }

        } finally {
            synchronized (instances) {
                instances.remove(instance.getId());
                // A finished instance is expected to be in L1, not in the summaries, when it is
                // deleted.
                Assert.assertTrueFormatted(!instanceSummaries.containsKey(instance.getId()), "instanceSummaries should " +
                        "not contains the instance (%s, %d)", instance.getId(), instance.getTemplate().getVersion());
            }
        }
    }


    /**
     * Snapshot driving indicators of the instances.
     *
     * @return the cached instances followed by the summaries.
     */
    private List<InstanceDrivingIndicator> snapshotDrivingIndicators() {
        synchronized (instances) {
            // This is a copy taken under the lock, so callers can stream it without holding the
            // lock.
            List<InstanceDrivingIndicator> drivingIndicators = new ArrayList<>(instances.size() + instanceSummaries.size());
            drivingIndicators.addAll(instances.values());
            drivingIndicators.addAll(instanceSummaries.values());
            return drivingIndicators;
        }
    }

    /**
     * Remove the instances of the template found in L1 cache from L1 cache and the summaries.
     *
     * @param template the updated template.
     */
    private void removeInstancesOf(DecisionflowTemplate template) {
        // purge all instances of old version of template.
        List<DecisionflowInstance> instancesOfOldVersion = this.instances.values().stream()
                .filter(inst -> inst.getTemplate().isOlderVersionOf(template))
                .collect(Collectors.toList());
        // Ids are collected first and removed afterwards, so the map is not changed while its
        // value stream is open. Callers must hold the instances lock.
        for (DecisionflowInstance instance : instancesOfOldVersion) {
            this.instances.remove(instance.getId());
            this.instanceSummaries.remove(instance.getId());
        }
    }


    /**
     * Persist the instance state after a step execution.
     *
     * @param inst           model to be persisted.
     * @param instanceCamera writes the state of the instance.
     */
    private void saveInstanceState(DecisionflowInstance inst, InstanceCamera instanceCamera) {
        synchronized (instances) {
            // A stale instance object must not be written back after it has been purged or swapped
            // out.
            if (isFree(inst)) {
                // since the interm instance objects have been swapped out in L1 cache,
                // the instance saved when the persisted task is arranged is back to date,
                // so we need to ignore saving the instance this time.
                Logger.debug(LOG_TAG, "instance (%s, %d) is an old version instance which is currently free and need" +
                        " to be destroyed! it won't be saved in L1 or L2 cache!", inst.getId(), inst.getTemplate().getVersion());
                return;
            }
            // The save runs while the lock is held, so a concurrent purge cannot interleave with
            // the write.
            getRepository().saveInstance(inst, instanceCamera);
        }
    }


    private boolean removeIfInvalid(DecisionflowInstance inst) {
        boolean invalid = inst.isExpired();
        if (invalid) {
            // Cache eviction runs in the finally block, so the instance leaves memory even if the
            // repository delete fails.
            try {
                getRepository().delete(inst);
            } finally {
                synchronized (instances) {
                    instances.remove(inst.getId());
                    instanceSummaries.remove(inst.getId());
                }
            }
        }
        return invalid;
    }

    @Override
    public void onInstanceUpdated(@NonNull DecisionflowInstance instance, InstanceCamera instanceCamera) {
        if (instance.isFinished()) {
            // The instance has been stopped or finished and should be deleted from the system.
            deleteInstance(instance);

        } else {
            Assert.assertNotNull(instanceCamera, "instanceCamera should not be null when instance is not finished");

            // instance has not been finished.
            saveInstanceState(instance, instanceCamera);
            // Saving must happen before offloading, because after offloading only the summary
            // remains in memory and the state would otherwise be lost.
            offloadToSummary(instance);
        }

    }


    @Override
    public void onInstanceRemoved(@NonNull DecisionflowInstance instance) {
        synchronized (instances) {
            instances.remove(instance.getId());
        }
    }

    @Override
    public void onInstanceOffloaded(DecisionflowInstance instance) {
        offloadToSummary(instance);
    }

    /**
     * Offload the instance to the summary.
     *
     * @param instance the instance to be offloaded.
     */
    public synchronized void offloadToSummary(@NonNull DecisionflowInstance instance) {
        // Only instances of "notCached" templates are offloaded; other instances stay in L1.
        if ("notCached".equals(instance.getTemplate().getInstanceCachePolicy())) {

            synchronized (instances) {
                Logger.trace(LOG_TAG, "start to offload instance (%s, %d) to summary.",
                        instance.getId(), instance.getTemplate().getVersion());
                // Skipping free instances stops a purged instance from coming back as a summary.
                if (isFree(instance)) {
                    Logger.debug(LOG_TAG, "free instance (%s, %d) will not be offloaded.",
                            instance.getId(), instance.getTemplate().getVersion());
                    return;
                }

                // add the instance into the summary cache.
                instances.remove(instance.getId());
                instanceSummaries.put(instance.getId(), InstanceSummary.builder()
                        .setInstanceId(instance.getId())
                        .setBusinessId(instance.getBusinessId())
                        .setTemplateId(instance.getTemplateId())
                        .setDrivenEvents(instance.getTriggeredEvents())
                        .build());
            }
        }
    }

    /**
     * Trace the instances raised on certain decisionflow template.
     *
     * @param template the template to look for.
     * @return the cached instances of the template.
     */
    public List<DecisionflowInstance> getInstancesOf(DecisionflowTemplate template) {
        synchronized (instances) {
            List<DecisionflowInstance> instancesOfTemplate = this.instances.values().stream()
                    .filter(inst -> inst.getTemplate().getTemplateKey().equals(template.getTemplateKey()))
                    .collect(Collectors.toList());
            return instancesOfTemplate;
        }
    }


    /**
     * Get active instances driven by the event.
     *
     * @param event the event.
     * @return a list of instances.
     */
    public List<DecisionflowInstance> findInstancesByEvent(@NonNull DecisionflowEvent event) {
        List<DecisionflowInstance> actives;
        List<InstanceSummary> inactiveSummaries;


        // Both maps are filtered under one lock. The repository query and the restore run outside
        // it so the lock is not held during I/O.
        synchronized (instances) {
            actives = instances.values().stream()
                    .filter(event::isDrivenBy)
                    .collect(Collectors.toList());
            inactiveSummaries = instanceSummaries.values().stream()
                    .filter(event::isDrivenBy)
                    .collect(Collectors.toList());
        }

        // filter the thread-valid and non-stopped instances.
        return concatLists(actives, restoreInstances(getRepository().queryValidInstancesBy(inactiveSummaries)))
                .stream()
                .filter(this::isAlive)
                .collect(Collectors.toList());
    }

    /**
     * Load the instances from data persistence module during the system starts.
     */
    public void loadActiveInstances() {

        // filter the persisted instances.
        synchronized (instances) {

            // Both caches are rebuilt from scratch. isActive also deletes invalid persisted
            // instances while loading.
            instances.clear();
            instanceSummaries.clear();
            // query all instances in L2 cache
            for (DecisionflowInstance inst : getRepository().queryAllActiveInstances().stream()
                    .filter(this::isActive)
                    .collect(Collectors.toList())) {

                cacheOrSummarize(inst);
            }
        }
    }

    /**
     * Try to add the instance to the cache.
     *
     * @param instance the instance to be added.
     * @return true if the instance has been added.
     */
    public synchronized boolean tryAddInstance(@NonNull DecisionflowInstance instance) {
        DecisionflowTemplate template = instance.getTemplate();
        int maxActiveInstanceNum = template.getMaxActiveInstanceNum();

        // Judge if the current active model instances have reached the limit.
        if (countInstancesOf(template) >= maxActiveInstanceNum) {
            return false;
        }

        // An instance without an id gets a generated one; a caller-supplied id is kept and
        // rejected below if it is taken.
        if (TextUtils.isEmpty(instance.getId())) {
            instance.setInstanceId(generateInstanceId(instance));
        }

        // only add the instance if its id is not taken yet.
        if (!isInstanceIdTaken(instance.getId())) {
            synchronized (instances) {

                // record the creation time, from which the instance's time to live runs.
                instance.setCreationTime(System.currentTimeMillis());

                // add the instance to the cache.
                instances.put(instance.getId(), instance);

                // once known to the manager, later events find it here instead of adding it again.
                instance.setNewActivated(false);

                return true;
            }

        } else {
            return false;
        }
    }


    @Override
    protected void doInit() {
        // Load active instances from the persistence.
        loadActiveInstances();
    }

    /**
     * Helper function. Get the number of active instances of the certain template, including l1l2 instances and summaries.
     *
     * @param template the template for which instance need to be counted.
     * @return the number of instances and summaries of the template.
     */
    public int countInstancesOf(DecisionflowTemplate template) {
        return (int) snapshotDrivingIndicators().stream()
                .filter(instance -> instance.getTemplateId().equals(template.getTemplateKey()))
                .count();
    }

    /**
     * Query the state of the templates.
     *
     * @param template the template to look for.
     * @return true if there is an instance or summary of the template.
     */
    public boolean hasInstancesOf(DecisionflowTemplate template) {
        // read the instance metainfo from the memory cache.
                return snapshotDrivingIndicators().stream()
                        .anyMatch(instance -> instance.getTemplateId().equals(template.getTemplateKey()));
    }

    /**
     * Helper function. Check if the id exists.
     *
     * @param instanceId the id to be checked.
     * @return true if an instance or summary already uses the id.
     */
    public boolean isInstanceIdTaken(String instanceId) {
        // An empty or null id is reported as free, and tryAddInstance replaces such ids before
        // this check.
        if (TextUtils.isEmpty(instanceId)) {
            return false;
        }

        synchronized (instances) {
            return instances.containsKey(instanceId) || instanceSummaries.containsKey(instanceId);
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * When there is a change in the decisionflow model, the instance of the old version decision flow model needs to be removed.
     *
     * @param updatedTemplates the updated templates.
     */
    public void onTemplatesUpdated(Collection<DecisionflowTemplate> updatedTemplates) {
        // Synchronize instance deletion.
        synchronized (instances) {
            // Only templates that request destruction of old versions are purged, and the
            // repository delete runs while the instances lock is held.
            updatedTemplates.stream()
                    .filter(DecisionflowTemplate::isDestroyOldVersionInstances)
                    .forEach(this::purgeTemplateInstances);
        }
    }

    /**
     * Returns the live map with no copy and no lock; callers must synchronize on it themselves.
     */
    public Map<String, DecisionflowInstance> getInstances() {
        return instances;
    }

    public Map<String, InstanceSummary> getInstanceSummaries() {
        return instanceSummaries;
    }

    public Random getRandom() {
        return random;
    }
}
