package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * The policy mapper that supports basic policies.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class CachePolicies extends ComponentAware implements CachePolicy.Mapper {

    public static final String RESIDENT = "resident";
    public static final String MANUAL = "manual";
    public static final String KEEP_LEFT_NODES_ONLY = "keepLeftNodesOnly";
    public static final String KEEP_LATEST_REQUIRED_NODES_ONLY = "keepLatestRequiredNodesOnly";
    public static final String KEEP_ACTIVE_NODES_ONLY = "keepActiveNodesOnly";
    public static final String ROOT_RESIDENT = "rootResident";

    /**
     * Built once per instance in an initializer block; the sub-policies are shared between several
     * composite policies, so they must stay stateless.
     */
    private final Map<String, CachePolicy> policies = new HashMap<String, CachePolicy>() {
        private static final long serialVersionUID = 1L;
        {
            // policy "resident": load all nodes of a template on engaged; load all nodes of a template when resolving;
            // automatically offload older versions of the template when it has no instances; no manual offload.

            CachePolicy autoOffload = new OffloadOldTemplatesAutomaticallyPolicy();
            CachePolicy loadAllOnEngaged = new LoadAllNodesOnEngagementPolicy();
            CachePolicy loadAllOnResolving = new LoadAllNodesOnResolvingNodePolicy();
            AllowManualOffloadPolicy manualOffload = new AllowManualOffloadPolicy();

            // Both resolving and engagement load everything, so nodes are never partially cached;
            // only older template versions are dropped.
            this.put(CachePolicies.RESIDENT, loadAllOnEngaged.and(loadAllOnResolving).and(autoOffload));

            // policy "manual": do what resident do but may also be manually offloaded.
            this.put(CachePolicies.MANUAL, loadAllOnEngaged.and(loadAllOnResolving).and(manualOffload).and(autoOffload));

            // policy "rootResident": load root node when engaged; load the following segment nodes when resolving;
            // automatically offload older versions of the template, or else keep active nodes only.

            CachePolicy loadRootOnEngaged = new LoadRootNodeOnEngagementPolicy();
            CachePolicy loadDescendantOnResolving = new LoadItsFollowingSegmentOnResolvingNodePolicy();
            CachePolicy keepActiveNodesOnly = new KeepActiveNodesOnlyPolicy();

            // autoOffload returns true only when an older version was actually removed; otherwise
            // keepActiveNodesOnly trims the current template.
            this.put(CachePolicies.ROOT_RESIDENT, loadRootOnEngaged.and(loadDescendantOnResolving).and(autoOffload.orElse(keepActiveNodesOnly)));

            // policy "keepLeftNodesOnly": load all nodes of a template on engaged unless engaged on resolving; load all
            // descendant nodes of the resolving node; offload the template if it has no active instance, or else keep
            // left nodes only.

            CachePolicy doNothingOnResolvingOfEngaged = new DoNothingOnResolvingOfTemplatePolicy();
            CachePolicy loadAllDescendantsOnResolving = new LoadItsDescendantsOnResolvingNodePolicy();
            CachePolicy offloadOnNoActiveInstances = new OffloadTemplateOnNoActiveInstancePolicy();
            CachePolicy keepLeftNodesOnly = new KeepLeftNodesOnlyPolicy();

            // When engaged during resolving, doNothing returns true and short-circuits loading all
            // nodes, leaving loading to the resolving step.
            this.put(CachePolicies.KEEP_LEFT_NODES_ONLY, doNothingOnResolvingOfEngaged.orElse(loadAllOnEngaged)
                .and(loadAllDescendantsOnResolving).and(offloadOnNoActiveInstances.orElse(keepLeftNodesOnly)));

            // policy "keepLatestRequiredNodesOnly": load the first segment of a template on engaged unless engaged on
            // resolving; load following-up segment of the resolving node; offload the template if it has no active
            // instance, or else asynchronously keep latest required nodes only.

            CachePolicy loadFirstSegmentOnEngaged = new LoadFirstSegmentOnEngagementPolicy();
            CachePolicy keepLatestRequiredNodesOnly = new KeepLatestRequiredNodesOnlyPolicy();
            CachePolicy keepLatestRequiredNodesOnlyAsync = keepLatestRequiredNodesOnly.async();

            // Trimming to the latest required nodes runs on the thread pool, so it may run after
            // further state changes.
            this.put(CachePolicies.KEEP_LATEST_REQUIRED_NODES_ONLY, doNothingOnResolvingOfEngaged.orElse(loadFirstSegmentOnEngaged)
                .and(loadDescendantOnResolving).and(offloadOnNoActiveInstances.orElse(keepLatestRequiredNodesOnlyAsync)));

            // policy "keepActiveNodesOnly": load the first segment of a template on engaged unless engaged on
            // resolving; load only the node to reincarnate, or else the following-up segment nodes of the resolving
            // node; offload the template if it has no active instance, or else keep active nodes only.

            CachePolicy loadNodeOnlyForReincarnationOnResolving = new LoadNodeOnlyForReincarnationOnResolvingNodePolicy();
            // For reincarnation only the single node is loaded; any other purpose yields empty and
            // falls back to the following segment.
            this.put(CachePolicies.KEEP_ACTIVE_NODES_ONLY, doNothingOnResolvingOfEngaged.orElse(loadFirstSegmentOnEngaged)
                .and(loadNodeOnlyForReincarnationOnResolving.orElse(loadDescendantOnResolving)).and(offloadOnNoActiveInstances.orElse(keepActiveNodesOnly)));
        }
    };

    private static DecisionflowInstanceManager getInstanceManager() {
        return getComponent(DecisionflowInstanceManager.class);
    }

    private static DecisionflowTemplateL1Cache getTemplateL1Cache() {
        return getComponent(DecisionflowTemplateL1Cache.class);
    }

    private static DecisionflowTemplateL2Cache getTemplateL2Cache() {
        return getComponent(DecisionflowTemplateL2Cache.class);
    }

    @Override
    public CachePolicy findPolicy(String name) {
        // Returns null for an unknown name; resolvePolicy turns that into an assertion failure.
        return policies.get(name);
    }

    /**
     * Resolve the cache policy of the template; the no-op policy if the template names none.
     * The assertion fails if the cache policy of the template is unsupported.
     */
    @Override
    public CachePolicy resolvePolicy(DecisionflowTemplate template) {
        // A template naming no policy gets NO_OP, which loads and offloads nothing.
        if (TextUtils.isEmpty(template.getCachePolicy())) {
            return CachePolicy.NO_OP;
        }

        CachePolicy policy = findPolicy(template.getCachePolicy());

        Assert.assertNotNullFormatted(policy, "Unsupported cache policy %s in %s",
            template.getCachePolicy(), template);

        return policy;
    }

    /**
     * Loads all the nodes of a template when resolving a node.
     */
    private static class LoadAllNodesOnResolvingNodePolicy implements CachePolicy {

        /**
         * Load and map all nodes of the template from the template L2 cache.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String rootNodeId,
            NodeTemplateResolver.Purpose purpose) {
            return Optional.of(getTemplateL2Cache().findAllNodesIn(template));
        }

    }

    /**
     * Reports an engagement on resolving as handled, so that nothing is loaded then.
     */
    private static class DoNothingOnResolvingOfTemplatePolicy implements CachePolicy {
        @Override
        public boolean onTemplateEngaged(DecisionflowTemplate template, boolean onResolving) {
            // Returns true only when engaged on resolving, which makes an enclosing orElse skip
            // its second policy.
            return onResolving;
        }
    }

    /**
     * Loads the descendants of the resolving node.
     */
    private static class LoadItsDescendantsOnResolvingNodePolicy implements CachePolicy {

        /**
         * Load and map the descendant nodes of the root node from the template L2 cache.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String rootNodeId,
            NodeTemplateResolver.Purpose purpose) {
            return Optional.of(getTemplateL2Cache().findAllDescendantNodesOf(template, rootNodeId));
        }

    }

    private static class LoadItsFollowingSegmentOnResolvingNodePolicy implements CachePolicy {

        /**
         * Load and map the following segment nodes of the node from the template L2 cache.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String nodeUuId,
            NodeTemplateResolver.Purpose purpose) {
            return Optional.of(getTemplateL2Cache().findFollowingSegmentNodesOf(template, nodeUuId));
        }

    }


    private static class LoadNodeOnlyForReincarnationOnResolvingNodePolicy implements CachePolicy {

        /**
         * Only load and map the reincarnated node from the template L2 cache.
         */
        @Override
        public Optional<Map<String, NodeTemplate>> resolveNodes(DecisionflowTemplate template, String nodeUuId,
            NodeTemplateResolver.Purpose purpose) {
            // Empty for other purposes so an orElse can supply a fallback.
            return purpose == NodeTemplateResolver.Purpose.FOR_REINCARNATION
                ? Optional.of(getTemplateL2Cache().findNodeOf(template, nodeUuId))
                : Optional.empty();
        }

    }

    /**
     * Loads the first segment nodes of a template when the template is engaged.
     */
    private static class LoadFirstSegmentOnEngagementPolicy implements CachePolicy {

        /**
         * Load the first segment nodes of the template.
         */
        @Override
        public boolean onTemplateEngaged(@NonNull DecisionflowTemplate template, boolean onResolving) {
            template.loadFollowingSegmentNodes();
            // Always reports the action as performed.
            return true;
        }

    }

    /**
     * Loads all the nodes of a template when the template is engaged.
     */
    private static class LoadAllNodesOnEngagementPolicy implements CachePolicy {

        /**
         * Load all nodes of the template.
         */
        @Override
        public boolean onTemplateEngaged(@NonNull DecisionflowTemplate template, boolean isResolving) {
            template.loadAllNodes();
            return true;
        }

    }

    /**
     * Loads the root node of a template when the template is engaged.
     */
    private static class LoadRootNodeOnEngagementPolicy implements CachePolicy {

        /**
         * Load the root node of the template.
         */
        @Override
        public boolean onTemplateEngaged(@NonNull DecisionflowTemplate template, boolean isResolving) {
            template.registerRootNode();
            return true;
        }

    }

    /**
     * Allow to manually offload a template.
     */
    private static class AllowManualOffloadPolicy implements CachePolicy {

        /**
         * Offload a template manually.
         */
        @Override
        public boolean offloadTemplate(DecisionflowTemplate template) {
            // Removes the template from the L1 cache regardless of whether instances still use it.
            getTemplateL1Cache().remove(template);
            return true;
        }

    }

    private static class OffloadOldTemplatesAutomaticallyPolicy implements CachePolicy {

        /**
         * Offload the old versions of the template if there is no instance of the template and returns if any
         * version of the template is actually offloaded.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            // Older versions are only dropped once no instance of this template remains.
            if (!getInstanceManager().hasInstancesOf(instance.getTemplate())) {
                return getTemplateL1Cache().removeOlderVersionOf(instance.getTemplate());
            }

            return false;
        }

    }

    private static class KeepLatestRequiredNodesOnlyPolicy implements CachePolicy {

        /**
         * Keep the latest required nodes of all instances of the template only.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            DecisionflowTemplate template = instance.getTemplate();

            // Instances without a latest required node contribute nothing; with no such nodes the
            // set is empty.
            Set<NodeTemplate> latestRequiredNodes = getInstanceManager().getInstancesOf(template).stream()
                .map(DecisionflowInstance::peekLastTemplate)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

            template.retainActiveSegment(latestRequiredNodes);

            return true;
        }
    }

    /**
     * Keeps the left nodes of all instances of the template only.
     */
    private static class KeepLeftNodesOnlyPolicy implements CachePolicy {
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            DecisionflowTemplate template = instance.getTemplate();

            // Instances without a left node are skipped before collecting.
            Set<NodeTemplate> leftNodes = getInstanceManager().getInstancesOf(template).stream()
                .map(DecisionflowInstance::peekFirstTemplate)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

            template.removeUnreachable(leftNodes);

            return true;
        }
    }

    private static class OffloadTemplateOnNoActiveInstancePolicy implements CachePolicy {

        /**
         * Offload the template if there is no active instances of the template.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            DecisionflowTemplate template = instance.getTemplate();

            // Returning false here lets an enclosing orElse fall through to a trimming policy
            // while instances remain.
            if (getInstanceManager().getInstancesOf(template).isEmpty()) {
                getTemplateL1Cache().remove(template);
                return true;
            }

            return false;
        }

    }

    private static class KeepActiveNodesOnlyPolicy implements CachePolicy {

        /**
         * Keep the active nodes of all instances of the template only.
         */
        @Override
        public boolean onInstanceStateChanged(DecisionflowInstance instance) {
            DecisionflowTemplate template = instance.getTemplate();

            // Active nodes of every instance are merged, so a node stays if any instance still
            // uses it.
            Set<NodeTemplate> activeNodes = getInstanceManager().getInstancesOf(template).stream()
                .map(DecisionflowInstance::getNodeTemplates)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

            template.removeNotActive(activeNodes);

            return true;
        }

    }

}
