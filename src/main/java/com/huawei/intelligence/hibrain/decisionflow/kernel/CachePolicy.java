package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;

import java.util.Map;
import java.util.Optional;

/**
 * A cache policy comprises one or more sub-policies. Invoke the {@link CachePolicy#offloadTemplate(DecisionflowTemplate)},
 * {@link CachePolicy#onInstanceStateChanged(DecisionflowInstance)}, {@link CachePolicy#resolveNodes(DecisionflowTemplate, String, com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplateResolver.Purpose)}
 * or {@link CachePolicy#onTemplateEngaged(DecisionflowTemplate, boolean)} method to perform actions according to the policy.
 */
public interface CachePolicy {
    /**
     * The policy does nothing.
     */
    CachePolicy NO_OP = new CachePolicy() {
        // it is stateless
    };

    /**
     * Create new instance of cache policy that applies asynchronously on
     * {@link CachePolicy#onInstanceStateChanged(DecisionflowInstance)} callback.
     */
    default CachePolicy async() {
        // Only onInstanceStateChanged is made asynchronous; other callbacks still run on the
        // caller's thread.
        return new ApplyAsynOnInstanceStateChangedPolicy(this);
    }

    /**
     * Create new composite policy in which two policies or-else connected. If the first policy returns an empty result,
     * the second policy is triggered.
     */
    default CachePolicy orElse(CachePolicy other) {
        return new OrElsePolicy(this, other);
    }

    /**
     * Create new composite policy in which two policies are executed after one another. Both policies are always
     * triggered.
     */
    default CachePolicy and(CachePolicy other) {
        return new AndPolicy(this, other);
    }

    /**
     * Manually offload a template, returning {@code true} if the offload is executed.
     */
    default boolean offloadTemplate(DecisionflowTemplate template) {
        return false;
    }

    /**
     * Perform a cache action upon an engaged template, returning {@code true} if the runtime action is triggered.
     *
     * @param resuming whether the template is engaged on resolving.
     */
    default boolean onTemplateEngaged(DecisionflowTemplate template, boolean resuming) {
        return false;
    }

    /**
     * Resolve nodes upon resolving a node.
     */
    default Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate visionTemplate, String nodeUuId, NodeTemplateResolver.Purpose purpose) {
        return Optional.empty();
    }

    /**
     * Perform a cache action upon a changed decision flow instance, returning {@code true} if the runtime action is
     * triggered.
     */
    default boolean onInstanceStateChanged(DecisionflowInstance instance) {
        return false;
    }

    /**
     * The mapper interface to resolve a cache policy by plain name or a decision flow template.
     */
    interface Mapper {
        /**
         * Find the declared cache policy by name.
         */
        CachePolicy findPolicy(String name);

        /**
         * Resolve a cache policy for the decision flow template.
         */
        CachePolicy resolvePolicy(DecisionflowTemplate template);

    }

    /**
     * The policy that asynchronously invokes the decorated policy in
     * {@link CachePolicy#onInstanceStateChanged(DecisionflowInstance)}.
     */
    class ApplyAsynOnInstanceStateChangedPolicy implements CachePolicy {

        private CachePolicy policy;

        public ApplyAsynOnInstanceStateChangedPolicy(final CachePolicy policy) {
            this.policy = policy;
        }

        /**
         * Apply state-change caused actions asynchronously, returning {@code true}.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            // Returns true at once without knowing whether the wrapped policy does anything.
            ThreadUtil.getThreadPool().execute(() -> applyInstanceStateChanged(instance));
            return true;
        }

        private void applyInstanceStateChanged(final DecisionflowInstance instance) {
            policy.onInstanceStateChanged(instance);
        }

        /**
         * Manually offload a template, returning {@code true} if the offload is executed.
         */
        @Override
        public boolean offloadTemplate(DecisionflowTemplate template) {
            return policy.offloadTemplate(template);
        }

        /**
         * Resolve nodes upon resolving a node.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String nodeUuId, NodeTemplateResolver.Purpose purpose) {
            return policy.resolveNodes(template, nodeUuId, purpose);
        }

        /**
         * Perform a cache action upon an engaged template, returning {@code true} if the runtime action is triggered.
         */
        @Override
        public boolean onTemplateEngaged(DecisionflowTemplate template, boolean onResolving) {
            return policy.onTemplateEngaged(template, onResolving);
        }

    }

    /**
     * The policy that is a composite of policies in a may-be-executed-or-else sequence.
     */
    class OrElsePolicy implements CachePolicy {

        private CachePolicy first, second;

        /**
         * Constructs a new or-else composite policy in which two policies are connected.
         *
         * @param first  the first precedent.
         * @param second the second follower.
         */
        public OrElsePolicy(final CachePolicy first, final CachePolicy second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Manually offload a template, returning {@code true} if either of the policies performing offload.
         */
        @Override
        public boolean offloadTemplate(DecisionflowTemplate template) {
            // Short-circuits: the second policy runs only if the first did not offload.
            return first.offloadTemplate(template) || second.offloadTemplate(template);
        }

        /**
         * Perform resolving of a root node using the first policy (precedent). Its result is returned if present;
         * otherwise invoke the second policy (follower).
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String nodeUuId, NodeTemplateResolver.Purpose purpose) {
            Optional<Map<String, NodeTemplate>> allNodes = first.resolveNodes(template, nodeUuId, purpose);

            // An empty result from the first, not an empty map, is what passes control to the
            // second.
            return allNodes.isPresent() ? allNodes : second.resolveNodes(template, nodeUuId, purpose);
        }

        /**
         * First, invoke the policy state change method sequentially, returning {@code true} if either of the policies
         * performed or triggered runtime action.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            // The second policy runs only when the first returns false.
            return first.onInstanceStateChanged(instance) || second.onInstanceStateChanged(instance);
        }

        /**
         * Perform a cache action upon an engaged template, returning {@code true} if the runtime action is triggered.
         */
        @Override
        public boolean onTemplateEngaged(DecisionflowTemplate template, boolean onResolving) {
            return first.onTemplateEngaged(template, onResolving) || second.onTemplateEngaged(template, onResolving);
        }

    }

    /**
     * The policy that executes a sequence of policies one by one.
     */
    class AndPolicy implements CachePolicy {

        private CachePolicy first, second;

        /**
         * Constructs a new composite policy in which two policies are connected.
         *
         * @param first  the first precedent.
         * @param second the second follower.
         */
        public AndPolicy(final CachePolicy first, final CachePolicy second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Manually offload a template, returning {@code true} if both of the policies perform offload.
         */
        @Override
        public boolean offloadTemplate(DecisionflowTemplate template) {
            // Both are evaluated before combining so the second runs even if the first returns
            // false.
            boolean firstOffloaded = first.offloadTemplate(template);
            boolean secondOffloaded = second.offloadTemplate(template);
            return firstOffloaded && secondOffloaded;
        }

        /**
         * Perform resolving of nodes using one after another.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate visionTemplate, String nodeUuId, NodeTemplateResolver.Purpose purpose) {
            Optional<Map<String, NodeTemplate>> allNodes = first.resolveNodes(visionTemplate, nodeUuId, purpose);
            Optional<Map<String, NodeTemplate>> allNextNodes = second.resolveNodes(visionTemplate, nodeUuId, purpose);

            if (allNodes.isPresent()) {
                // The second result is merged into the first map, which must therefore be mutable;
                // on duplicate keys the second policy's node wins.
                allNextNodes.ifPresent(res -> allNodes.get().putAll(allNextNodes.get()));
                return allNodes;
            }

            return allNextNodes;
        }

        /**
         * First, invoke the policy state change method sequentially, returning {@code false} if either of the policies
         * is a no-op.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            // Both run unconditionally; the result is true only when both acted.
            boolean firstPerformed = first.onInstanceStateChanged(instance);
            boolean secondPerformed = second.onInstanceStateChanged(instance);
            return firstPerformed && secondPerformed;
        }

        /**
         * Perform a cache action upon an engaged template, returning {@code false} if either of the policies does not
         * perform any action.
         */
        @Override
        public boolean onTemplateEngaged(DecisionflowTemplate template, boolean onResolving) {
            boolean firstPerformed = first.onTemplateEngaged(template, onResolving);
            boolean secondPerformed = second.onTemplateEngaged(template, onResolving);
            return firstPerformed && secondPerformed;
        }

    }

}
