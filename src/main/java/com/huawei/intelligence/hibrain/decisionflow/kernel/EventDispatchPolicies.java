/*
 * Builds the EventDispatchPolicy that decides, for one event, which running instances it drives
 * and which templates it may activate. policyFor first answers a malformed event with
 * NEITHER_POLICY. Otherwise it starts from event-name matching and puts a no-instance-dispatch
 * restriction in front when the event asks for it. It then chains at most one more specific
 * matcher, chosen by priority: specified instance id, target instance id, A/B test group with
 * template id, template id, business id. The matchers re-validate the event fields they read and
 * throw DecisionflowException when a field is empty.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * 不同类型的决策流实例是何时被事件驱动的，此类提供了不同的匹配策略
 *
 */
class EventDispatchPolicies {

    private static final String LOG_TAG = "EventDispatchPolicies";

    static EventDispatchPolicy policyFor(@NonNull DecisionflowEvent event) {
        // An event without a name can drive nothing, so both dispatch and activation are switched
        // off.
        if (TextUtils.isEmpty(event.getName())) {
            Logger.debug(LOG_TAG, "event name should not be empty.");
            return EventDispatchPolicy.NEITHER_POLICY;
        }
        // Activating a specified instance needs both the instance id and the template id; if
        // either is missing, the result is NEITHER_POLICY.
        if (event.isActivatingInstanceWithSpecifiedId()
                && (TextUtils.isEmpty(event.getInstanceId()) || TextUtils
                .isEmpty(event.getTemplateId()))) {
            Logger.debug(LOG_TAG,
                    "template and instance id should not be empty when activating instance"
                            + "with specified id.");
            return EventDispatchPolicy.NEITHER_POLICY;
        }

        EventDispatchPolicy policy = new DispatchByEvenNamePolicy();

        if (!event.isShouldBeDispatchedToActiveInstances()) {
            // The restriction leads the chain, so canDispatchToInstances becomes false and
            // matchesInstance fails before the name check runs.
            policy = new EventDispatchPolicy.NotDispatchToActiveInstances().and(policy);
        }

        // Only the first branch that applies is chained. Example: an event named start with
        // instance id i1 and template id t1, without the specified-id flag, gets the name policy
        // plus ActivateTargetInstancePolicy, so it drives only instance i1 if that instance
        // matches start, activates no template and ignores t1.
        if (event.isActivatingInstanceWithSpecifiedId()) {
            return policy.and(new ActivateSpecifiedInstanceIdPolicy());
        }

        if (!TextUtils.isEmpty(event.getInstanceId())) {
            return policy.and(new ActivateTargetInstancePolicy());
        }

        if (!TextUtils.isEmpty(event.getAbTestGroupName()) && !TextUtils
                .isEmpty(event.getTemplateId())) {
            return policy.and(new DispatchByAbTestPolicy(event));
        }

        if (!TextUtils.isEmpty(event.getTemplateId())) {
            return policy.and(new DispatchByTemplateIdPolicy());
        }

        if (!TextUtils.isEmpty(event.getBusinessId())) {
            return policy.and(new DispatchByBusinessIdPolicy());
        }

        return policy;
    }

    private static boolean matchesInstanceId(@NonNull InstanceDrivingIndicator instDrivingIndicator,
            @NonNull DecisionflowEvent event) {
        // Throws instead of returning false, so a policy that relies on the instance id fails
        // loudly if it is chained for an event without one.
        if (TextUtils.isEmpty(event.getInstanceId())) {
            throw new DecisionflowException("instance id of event should not be empty.");
        }
        return event.getInstanceId().equals(instDrivingIndicator.getId());

    }

    /**
     * 使用事件名称匹配模式
     */
    private static final class DispatchByEvenNamePolicy implements EventDispatchPolicy {

        private void validateEventName(DecisionflowEvent event) {
            if (TextUtils.isEmpty(event.getName())) {
                throw new DecisionflowException("Event name should not be empty.");
            }
        }

        @Override
        public boolean matchesInstance(@NonNull InstanceDrivingIndicator instDrivingIndicator,
                @NonNull DecisionflowEvent event) {
            validateEventName(event);
            // Instances decide the name match themselves, while templates get the whole event
            // through isDrivenBy.
            return instDrivingIndicator.matchesEventName(event.getName());
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {
            validateEventName(event);
            return tpl.isDrivenBy(event);
        }
    }

    /**
     * 使用业务ID匹配模式
     */
    private static final class DispatchByBusinessIdPolicy implements EventDispatchPolicy {

        private void validateBusinessId(DecisionflowEvent event) {
            if (TextUtils.isEmpty(event.getBusinessId())) {
                throw new DecisionflowException("Business id of event should not be empty.");
            }
        }

        @Override
        public boolean matchesInstance(@NonNull InstanceDrivingIndicator instDrivingIndicator,
                @NonNull DecisionflowEvent event) {
            validateBusinessId(event);
            // The comparison starts from the event's non-empty business id, so a null business id
            // on the instance or template simply does not match.
            return event.getBusinessId().equals(instDrivingIndicator.getBusinessId());
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {
            validateBusinessId(event);
            return event.getBusinessId().equals(tpl.getBusinessId());
        }
    }

    /**
     * 使用模板ID匹配模式
     */
    private static final class DispatchByTemplateIdPolicy implements EventDispatchPolicy {

        private void validateTemplateId(DecisionflowEvent event) {
            if (TextUtils.isEmpty(event.getTemplateId())) {
                throw new DecisionflowException("template id of event should not be empty.");
            }
        }

        @Override
        public boolean matchesInstance(@NonNull InstanceDrivingIndicator instDrivingIndicator,
                @NonNull DecisionflowEvent event) {
            validateTemplateId(event);
            // Compares against the plain id inside the instance's DecisionflowTemplateId.
            return event.getTemplateId().equals(instDrivingIndicator.getTemplateId().getId());
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {
            validateTemplateId(event);
            return event.getTemplateId().equals(tpl.getTemplateId());
        }
    }

    /**
     * Inherits NotActivateTemplates, so canActivateTemplates is false for any chain holding it,
     * and it only picks the running instance with the event's instance id.
     */
    private static final class ActivateTargetInstancePolicy extends EventDispatchPolicy.NotActivateTemplates {

        @Override
        public boolean matchesInstance(@NonNull InstanceDrivingIndicator instDrivingIndicator,
                @NonNull DecisionflowEvent event) {
            return matchesInstanceId(instDrivingIndicator, event);
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {
            return false;
        }

    }

    /**
     * Matches on both sides: the running instance with the event's instance id and the template
     * whose id equals the event's template id.
     */
    private static final class ActivateSpecifiedInstanceIdPolicy implements EventDispatchPolicy {

        @Override
        public boolean matchesInstance(@NonNull InstanceDrivingIndicator instDrivingIndicator,
                @NonNull DecisionflowEvent event) {
            return matchesInstanceId(instDrivingIndicator, event);
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {

            if (TextUtils.isEmpty(event.getTemplateId())) {
                throw new DecisionflowException("template id of event should not be empty.");
            }
            return event.getTemplateId().equals(tpl.getTemplateId());
        }
    }

    /**
     * Inherits NotDispatchToActiveInstances, so it never drives running instances and makes
     * canDispatchToInstances false for any chain holding it; it filters only template activation.
     */
    private static final class DispatchByAbTestPolicy extends EventDispatchPolicy.NotDispatchToActiveInstances {

        /**
         * Set once at construction from the L2 cache; it is empty when the group has no templates,
         * and then no template matches.
         */
        private Optional<String> templateIdOfGroup;

        private void validateAbTestEvent(DecisionflowEvent event) {
            if (TextUtils.isEmpty(event.getAbTestGroupName()) || TextUtils.isEmpty(event.getTemplateId())) {
                throw new DecisionflowException("Ab test group name or template id of event should "
                        + "not be empty.");
            }
        }

        @Override
        public boolean matchesTemplate(@NonNull DecisionflowTemplate tpl,
                @NonNull DecisionflowEvent event) {
            validateAbTestEvent(event);
            // A template matches only if it carries the id chosen for the group and belongs to the
            // event's group.
            return templateIdOfGroup.isPresent() &&
                    templateIdOfGroup.get().equals(tpl.getTemplateId()) &&
                    event.getAbTestGroupName().equals(tpl.getAbTestGroupName());
        }

        private DispatchByAbTestPolicy(@NonNull DecisionflowEvent event) {
            validateAbTestEvent(event);

            // The group's template ids are read once, when policyFor builds this policy for the
            // event.
            Set<String> set = Container.getInstance()
                    .getComponentByClass(DecisionflowTemplateL2Cache.class).findTemplateIdsBy(
                            event.getAbTestGroupName());

            if (set.isEmpty()) {
                this.templateIdOfGroup = Optional.empty();
            } else {
                // Prefers the event's own template id when the group contains it, and otherwise
                // takes the first id the set's iterator yields. Example: group ids t1 and t2 with
                // event id t2 pick t2; with event id t3 they pick whichever of t1 or t2 iterates
                // first.
                this.templateIdOfGroup = Optional.of(
                        set.contains(event.getTemplateId()) ?
                                event.getTemplateId() : set.iterator().next());
            }
        }
    }
}
