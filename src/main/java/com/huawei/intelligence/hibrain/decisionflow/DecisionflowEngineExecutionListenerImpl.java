/*
 * Keeps each A/B test group's requesting-leader template id in step with the templates the
 * decision-flow engine activates. Of the listener callbacks, only onTemplatesActivated does any
 * work. It reads the requested template id and group name from the event, then schedules either a
 * clear, when that template is among the activated ones, or an update that records it as the
 * group's leader. Each scheduled task finds the group's resource, then re-reads and edits it under
 * the resource manager's per-resource lock. It saves the change and, for resources updated from
 * the cloud, calls the data service.
 */
package com.huawei.intelligence.hibrain.decisionflow;

import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.hibrain.decisionflow.persistence.AbTestGroupInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

/**
 * Components are resolved on every call through ComponentAware.getComponent rather than cached, so
 * whichever instance is registered at call time is used.
 */
public class DecisionflowEngineExecutionListenerImpl extends ComponentAware implements DecisionflowEngineExecutionListener {

    private static final String logTag = "DecisionflowEngineExecutionListenerImpl";

    /**
     * Left empty, like every callback here except onTemplatesActivated, so these engine
     * notifications cause no side effects.
     */
    @Override
    public void onInstancesActivated(@NonNull Collection<DecisionflowInstance> existedWfInstances,
                                     @NonNull Collection<DecisionflowInstance> activatedInstances,
                                     @NonNull DecisionflowEvent event) {
    }

    @Override
    public void onResultsCreated(@NonNull Collection<CompletableFuture<DecisionflowResult>> wfResults,
                                 @NonNull DecisionflowEvent event) {
    }

    @Override
    public void onTemplatesActivatedFromL1(
            @NonNull Collection<DecisionflowTemplate> activatedTemplatesFromL1,
            @NonNull DecisionflowEvent event) {
    }

    @Override
    public void onEventBegin(@NonNull DecisionflowEvent event) {
    }

    @Override
    public void onTemplatesActivated(@NonNull Collection<DecisionflowTemplate> activatedWfTemplates,
                                     @NonNull DecisionflowEvent event) {
        // Both the template id and the group name are required; if either is empty, a warning is
        // logged and nothing is scheduled.
        String requestTemplateId = event.getTemplateId();
        if (TextUtils.isEmpty(requestTemplateId)) {
            Logger.warn(logTag, "requestTemplateId is empty");
            return;
        }
        String abTestGroupName = event.getAbTestGroupName();
        if (TextUtils.isEmpty(abTestGroupName)) {
            Logger.warn(logTag, "abTestGroupName is empty");
            return;
        }
        // Example: event template "T2" with activated [T1, T2] clears the group's leader, while
        // activated [T1] makes T2 the requesting leader.
        if (containsTemplate(requestTemplateId, activatedWfTemplates)) {
            Logger.info(logTag, "activated templates contain request templated, clear requesting template and update register info.");
            scheduleClearRequestingLeader(abTestGroupName);
        } else {
            scheduleUpdateRequestingLeader(abTestGroupName, requestTemplateId);
        }
    }

    @Override
    public void onInstancesMerged(@NonNull Collection<DecisionflowInstance> existedWfTemplates,
                                  @NonNull Collection<DecisionflowInstance> activatedWfTemplates,
                                  @NonNull DecisionflowEvent event) {

    }

    @Override
    public void onActivatedTemplatesReady(@NonNull Collection<DecisionflowTemplate> activatedWfTemplates,
                                          @NonNull DecisionflowEvent event) {

    }

    @Override
    public void onTemplatesActivatedFromL1AndL2(@NonNull Collection<DecisionflowTemplate> activatedWfTemplatesFromL1,
                                                @NonNull Collection<DecisionflowTemplate> activatedWfTemplatesFromL2,
                                                @NonNull DecisionflowEvent event) {

    }

    @Override
    public void onExistingInstances(@NonNull Collection<DecisionflowInstance> existedWfInstances,
                                    @NonNull DecisionflowEvent event) {
    }

    private void updateRequestingLeader(String abTestGroupName, String requestTemplateId) {
        // This lookup outside the lock only yields the resource id; the resource is fetched again
        // inside runWithLockingOf, so edits work on the locked copy.
        Optional<ResourceInfo> resourceInfoOptional = getResourceInfoManager().findResourceInfoByAbTestGroupName(abTestGroupName);
        if (!resourceInfoOptional.isPresent()) {
            Logger.warn(logTag, "can't find resourceInfo by abTestGroupName : %s", abTestGroupName);
            return;
        }
        String resourceId = resourceInfoOptional.get().getResourceId();
        getResourceInfoManager().runWithLockingOf(resourceId, resourceInfo ->
                applyRequestingLeader(resourceId, abTestGroupName, requestTemplateId, resourceInfo));
    }

    private void clearRequestingLeader(String abTestGroupName) {
        Optional<ResourceInfo> resourceInfoOptional =
                getResourceInfoManager().findResourceInfoByAbTestGroupName(abTestGroupName);
        if (!resourceInfoOptional.isPresent()) {
            Logger.warn(logTag, "can't find resourceInfo by abTestGroupName is %s.", abTestGroupName);
            return;
        }
        String resourceId = resourceInfoOptional.get().getResourceId();
        getResourceInfoManager().runWithLockingOf(resourceId, resourceInfo ->
                releaseRequestingLeader(resourceId, abTestGroupName, resourceInfo));
    }

    private IntelligenceDataService getIntelligenceDataService() {
        return ComponentAware.getComponent(IntelligenceDataService.class);
    }

    private ResourceInfoManager getResourceInfoManager() {
        return ComponentAware.getComponent(ResourceInfoManager.class);
    }

    /**
     * A null collection counts as not containing the template, and an empty one also returns false
     * through anyMatch.
     */
    private boolean containsTemplate(String templateId, Collection<DecisionflowTemplate> wfTemplates) {
        if (wfTemplates == null) {
            return false;
        }
        return wfTemplates.stream().anyMatch(tpl -> tpl.getTemplateId().equals(templateId));
    }

    /**
     * Runs inside the resource lock, receiving the resource as an Optional; an absent resource
     * logs a warning and changes nothing.
     */
    private void applyRequestingLeader(final String resourceId, final String abTestGroupName,
                                       final String requestTemplateId,
                                       Optional<ResourceInfo> resourceInfoOptional) {
        if (!resourceInfoOptional.isPresent()) {
            Logger.warn(logTag, "can't find resourceInfo by resourceId is %s.", resourceId);
            return;
        }
        ResourceInfo resourceInfo = resourceInfoOptional.get();
        AbTestGroupInfo abTestGroupInfo = resourceInfo.getAbTestGroupInfo(abTestGroupName);
        String oldLeader = abTestGroupInfo.getRequestingLeader();
        Logger.info(logTag, "old requesting leader is %s, new is %s.",
                oldLeader, requestTemplateId);

        // Saves only when the leader actually changes, so a repeated event for the same template
        // does no write.
        if (!requestTemplateId.equals(oldLeader)) {
            abTestGroupInfo.setRequestingLeader(requestTemplateId);
            resourceInfo.putAbTestGroupInfo(abTestGroupName, abTestGroupInfo);
            getResourceInfoManager().saveResourceInfo(resourceInfo);
        }

        // Checked whether or not a save happened: when no leader was set before and the resource
        // came from the cloud, the data service gets the version minus one, e.g. version 7 is
        // passed as 6.
        if (TextUtils.isEmpty(oldLeader) && resourceInfo.isUpdateFromCloud()) {
            getIntelligenceDataService().save(
                    resourceInfo.getResourceId(), resourceInfo.getVersion() - 1);
        }
    }

    /**
     * Runs under the resource lock; it only acts when a leader is currently set, so clearing an
     * already empty leader does not save or call the data service.
     */
    private void releaseRequestingLeader(final String resourceId, final String abTestGroupName,
                                         Optional<ResourceInfo> resourceInfoOptional) {
        if (!resourceInfoOptional.isPresent()) {
            Logger.warn(logTag, "can't find resourceInfo by resourceId : %s", resourceId);
            return;
        }
        ResourceInfo resourceInfo = resourceInfoOptional.get();
        AbTestGroupInfo abTestGroupInfo = resourceInfo.getAbTestGroupInfo(abTestGroupName);
        if (!TextUtils.isEmpty(abTestGroupInfo.getRequestingLeader())) {
            // The leader is reset to an empty string rather than null, which is what the emptiness
            // checks elsewhere test for.
            abTestGroupInfo.setRequestingLeader("");
            resourceInfo.putAbTestGroupInfo(abTestGroupName, abTestGroupInfo);
            getResourceInfoManager().saveResourceInfo(resourceInfo);
            if (resourceInfo.isUpdateFromCloud()) {
                // Unlike the update path, tryLock receives the current version unchanged, e.g. 7
                // stays 7.
                getIntelligenceDataService().tryLock(
                        resourceInfo.getResourceId(), resourceInfo.getVersion());
            }
        }
    }

    private void doUpdateRequestingLeader(final String abTestGroupName, final String requestTemplateId) {
        updateRequestingLeader(abTestGroupName, requestTemplateId);
    }

    private void doClearRequestingLeader(final String abTestGroupName) {
        clearRequestingLeader(abTestGroupName);
    }

    /**
     * Submits to the shared thread pool and returns at once, so the engine callback never waits
     * for the lookup, lock or save.
     */
    private void scheduleUpdateRequestingLeader(String abTestGroupName, String requestTemplateId) {
        ThreadUtil.getThreadPool().execute(() -> doUpdateRequestingLeader(abTestGroupName, requestTemplateId));
    }

    private void scheduleClearRequestingLeader(String abTestGroupName) {
        ThreadUtil.getThreadPool().execute(() -> doClearRequestingLeader(abTestGroupName));
    }
}
