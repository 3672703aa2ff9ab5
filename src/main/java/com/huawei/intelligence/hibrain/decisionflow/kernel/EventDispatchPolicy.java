/*
 * Composable pair of predicates that decide whether an event drives a running instance and whether
 * it activates a template. Policies are combined with and() into AndPolicy trees. The two
 * capability flags are found by walking that tree: any leaf that is a NotDispatchToActiveInstances
 * or a NotActivateTemplates, subclasses included, turns the matching flag off for the whole chain.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import lombok.NonNull;

/**
 * EventDispatchPolicy的主要数据类型是两个布尔变量——是否驱动现有进程、是否激活新的模板、。这两个派单变量暴露了这两个标志。
 * 此外，更复杂的匹配逻辑是在matchesInstance()和matchesTemplate()中编写的。
 */
public interface EventDispatchPolicy {

    /**
     * Both flags are false and both matches fail: matchesInstance is true and false, and
     * matchesTemplate stops at the first false.
     */
    EventDispatchPolicy NEITHER_POLICY = new AndPolicy(
            new NotActivateTemplates(), new NotDispatchToActiveInstances()
    );

    boolean matchesInstance(InstanceDrivingIndicator inst, DecisionflowEvent event);

    boolean matchesTemplate(DecisionflowTemplate tpl, DecisionflowEvent event);

    /**
     * Recurses through nested AndPolicy nodes; instanceof also catches subclasses such as the A/B
     * test policy.
     */
    default boolean canDispatchToInstances() {
        if (this instanceof AndPolicy) {
            AndPolicy policy = (AndPolicy) this;
            return policy.first.canDispatchToInstances() && policy.second.canDispatchToInstances();
        }
        return !(this instanceof NotDispatchToActiveInstances);
    }

    default EventDispatchPolicy and(@NonNull EventDispatchPolicy other) {
        // The receiver is evaluated first and AndPolicy short-circuits, so a leading restriction
        // keeps later matchers from running or throwing.
        return new AndPolicy(this, other);
    }

    default boolean canActivateTemplates() {
        if (this instanceof AndPolicy) {
            AndPolicy policy = (AndPolicy) this;
            return policy.first.canActivateTemplates() && policy.second.canActivateTemplates();
        }
        return !(this instanceof NotActivateTemplates);
    }

    /**
     * Blocks instances but passes every template, so it can sit in a chain without filtering
     * templates.
     */
    class NotDispatchToActiveInstances implements EventDispatchPolicy {
        public boolean matchesInstance(InstanceDrivingIndicator inst, DecisionflowEvent event) {
            return false;
        }

        public boolean matchesTemplate(DecisionflowTemplate tpl, DecisionflowEvent event) {
            return true;
        }
    }

    /**
     * Mirror of the class above: passes every instance but blocks templates.
     */
    class NotActivateTemplates implements EventDispatchPolicy {
        public boolean matchesInstance(InstanceDrivingIndicator inst, DecisionflowEvent event) {
            return true;
        }

        public boolean matchesTemplate(DecisionflowTemplate tpl, DecisionflowEvent event) {
            return false;
        }
    }

    @NonNull
    class AndPolicy implements EventDispatchPolicy {

        EventDispatchPolicy first;
        EventDispatchPolicy second;

        public AndPolicy(final EventDispatchPolicy first, final EventDispatchPolicy second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean matchesInstance(InstanceDrivingIndicator inst, DecisionflowEvent event) {
            return first.matchesInstance(inst, event) && second.matchesInstance(inst, event);
        }

        @Override
        public boolean matchesTemplate(DecisionflowTemplate tpl, DecisionflowEvent event) {
            return first.matchesTemplate(tpl, event) && second.matchesTemplate(tpl, event);
        }
    }
}
