/*
 * Carries one event's routing fields (business, template and instance ids, A/B group, queue and
 * name), its data payload and a future for per-instance results. Dispatch questions go to an
 * EventDispatchPolicy, which is either given at build time or derived from the event on first use
 * and then cached. The builder defaults to dispatching to active instances, an empty HashMap for
 * data and a new, incomplete result future.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
public class DecisionflowEvent {

    private String businessId;

    private String templateId;

    @Builder.Default
    private boolean shouldBeDispatchedToActiveInstances = true;

    private String instanceId;

    private String abTestGroupName;

    private String name;

    private String queueName;

    /**
     * Set through the constructor parameter isActivatingInstanceWithSpecifiedId.
     */
    private boolean activatingInstanceWithSpecifiedId;

    @Builder.Default
    private Map<String, Object> data = new HashMap<>();

    /**
     * No getter, so callers must use the query methods, which resolve the policy lazily.
     */
    @Getter(AccessLevel.NONE)
    private EventDispatchPolicy dispatchPolicy;

    /**
     * The outer future holds one future for each instance's DecisionflowResult.
     */
    @Builder.Default
    private CompletableFuture<List<CompletableFuture<DecisionflowResult>>> resultFuture = new CompletableFuture<>();

    /**
     * Parameters follow field declaration order, because the builder passes every field in that
     * order.
     */
    public DecisionflowEvent(final String businessId,
            final String templateId,
            final boolean shouldBeDispatchedToActiveInstances,
            final String instanceId,
            final String abTestGroupName,
            final String name,
            final String queueName,
            final boolean isActivatingInstanceWithSpecifiedId,
            final Map<String, Object> data,
            final EventDispatchPolicy dispatchPolicy,
            final CompletableFuture<List<CompletableFuture<DecisionflowResult>>> resultFuture) {

        this.businessId = businessId;
        this.templateId = templateId;
        this.shouldBeDispatchedToActiveInstances = shouldBeDispatchedToActiveInstances;
        this.instanceId = instanceId;
        this.abTestGroupName = abTestGroupName;
        this.name = name;
        this.queueName = queueName;
        this.activatingInstanceWithSpecifiedId = isActivatingInstanceWithSpecifiedId;
        this.data = data;
        this.dispatchPolicy = dispatchPolicy;
        this.resultFuture = resultFuture;
    }

    // Falls back to the policy derived from this event when none was given.
    private EventDispatchPolicy resolveDispatchPolicy() {

        if (dispatchPolicy == null) {

            // The policy is derived once and kept in the field, so later queries reuse the same
            // policy object.
            dispatchPolicy = EventDispatchPolicies.policyFor(this);
        }

        return dispatchPolicy;
    }

    public boolean isEligibleForDispatch() {

        return resolveDispatchPolicy().canActivateTemplates();
    }

    public boolean isDispatchableTo(final DecisionflowTemplate template) {

        return resolveDispatchPolicy().matchesTemplate(template, this);
    }

    public boolean isDrivenBy(final InstanceDrivingIndicator instanceDrivingIndicator) {

        return resolveDispatchPolicy().matchesInstance(instanceDrivingIndicator, this);
    }

    public boolean isDispatchAllowed() {

        return resolveDispatchPolicy().canDispatchToInstances();
    }
}
