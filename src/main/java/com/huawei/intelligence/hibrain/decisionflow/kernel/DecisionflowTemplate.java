/*
 * Holds one decision-flow definition: its identity (template id, version, business, A/B group),
 * instance limits, cache policies, a root node and a concurrent map of node templates keyed by
 * node id. The node map fills lazily. registerRootNode seeds the root, loadAllNodes and
 * loadFollowingSegmentNodes pull nodes from the L2 cache component, and resolve falls back to the
 * resolved CachePolicy for a missing id, merging whatever it returns. traverseFromRoot numbers
 * nodes depth first and stores a footprint on each, which removeUnreachable later reads to prune
 * nodes; retainActiveSegment and removeNotActive prune by other rules. The root must be set before
 * any method that reads its id.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoader;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.NonNull;

public class DecisionflowTemplate extends ComponentAware implements NodeTemplateResolver {
    public static final String CACHED_POLICY_NAME = "cached";
    public static final String NOT_CACHED_POLICY_NAME = "notCached";
    public static final int DEFAULT_MAX_ACTIVE_INSTANCE_NUM = 20;
    public static final int DEFAULT_INSTANCE_TIME_TO_LIVE_HOURS = 1440;

    /**
     * Sentinel for a template whose version was never set; getTemplateKey then carries -1.
     */
    public static final int UNSET_VERSION = -1;
    private static final String LOG_TAG = DecisionflowTemplate.class.getSimpleName();

    private boolean onlyRootDrivenByEvent;
    private boolean singleton;
    private long requiredLeastEngineVersion;

    private String businessId = "";
    private String templateId = "";
    private String description = "";
    private String abTestGroupName = "";
    private String serialQueueName = "";
    private boolean discarded = false;

    private NodeTemplate rootNode = null;
    private String cachePolicy = "";

    private String instanceCachePolicy = "";

    /**
     * Filled in place by the data loader in loadData; getData hands out this same mutable map.
     */
    private Map<String, Object> data = new HashMap<>(0);

    private DataLoader dataLoader = null;
    private int version = UNSET_VERSION;
    private String importTemplates = "";
    private int maxActiveInstanceNum = DEFAULT_MAX_ACTIVE_INSTANCE_NUM;
    private int instanceTimeToLiveInHours = DEFAULT_INSTANCE_TIME_TO_LIVE_HOURS;

    /**
     * Node templates keyed by node id and filled lazily; setNodeTemplates replaces the whole map,
     * so a reference obtained earlier from getNodeTemplates keeps seeing the old map.
     */
    protected ConcurrentHashMap<String, NodeTemplate> nodeTemplates = new ConcurrentHashMap<>();
    private boolean destroyOldVersionInstances = false;

    /**
     * Asks the CachePolicy.Mapper component which policy applies to this template; it is looked up
     * afresh on each call and is only reached when resolve misses.
     */
    private CachePolicy resolveCachePolicy() {
        return ComponentAware.getComponent(CachePolicy.Mapper.class).resolvePolicy(this);
    }

    private DecisionflowTemplateL2Cache getL2Cache() {
        return getComponent(DecisionflowTemplateL2Cache.class);
    }

    // Depth-first walk that records each node's footprint (start index and subtree size) and returns the next free index.
    private int traverseDfs(String startNodeId, int timeline, Consumer<NodeTemplate> traverseListener) {
        NodeTemplate currentNode = nodeTemplates.get(startNodeId);
        Assert.assertNotNullFormatted(currentNode, "%s is not cached. All nodes should be cached in %s to traverse in DFS", startNodeId, this);

        // Children are numbered from timeline+1, and each recursive call returns the next free
        // index, which chains into the next sibling. Example: a root A with leaf children B and C,
        // started at 0, gives B (1,1), C (2,1) and A (0,3), and returns 3.
        int descendantTimeline = timeline + 1;
        for (Transition transition : currentNode.getTransitions()) {
            String targetNodeId = transition.getTarget();
            // A transition that targets its own node fails here; any other target must already be
            // in nodeTemplates, or the lookup assertion at the top of the recursive call fails.
            Assert.assertTrueFormatted(!targetNodeId.equals(startNodeId), "The transition should not go to itself %s in %s", currentNode, this);
            descendantTimeline = traverseDfs(targetNodeId, descendantTimeline, traverseListener);
        }
        // The footprint and the listener callback come after the children, so the listener sees
        // nodes in post-order, each child before its parent.
        currentNode.updateDfsFootprint(new NodeTemplate.DfsFootprint(timeline, descendantTimeline - timeline));
        traverseListener.accept(currentNode);
        return descendantTimeline;
    }

    private boolean isOnActivePath(NodeTemplate nodeTemplate, Set<NodeTemplate> activeNodes) {
        // Relies on footprints written by traverseFromRoot; true when isDescendantOf reports any
        // active node's footprint as lying under this node's footprint. An empty active set gives
        // false.
        return activeNodes.stream().anyMatch(activeNode -> activeNode.getDfsFootprint().isDescendantOf(nodeTemplate.getDfsFootprint()));
    }

    private boolean isRootNode(NodeTemplate nodeTemplate) {
        return nodeTemplate.getNodeId().equals(getRootNodeId());
    }

    /**
     * The root is never treated as unreachable, whatever the active set holds.
     */
    private boolean isUnreachableFrom(final Set activeNodes, NodeTemplate nodeTemplate) {
        return !isRootNode(nodeTemplate) && !isOnActivePath(nodeTemplate, activeNodes);
    }

    /**
     * Adds the active node itself, then whatever the L2 cache returns as its following segment;
     * entries from the cache overwrite earlier ones with the same id.
     */
    private void addFollowingSegment(final Map followingSegmentNodes, NodeTemplate activeNode) {
        followingSegmentNodes.put(activeNode.getNodeId(), activeNode);
        followingSegmentNodes.putAll(getL2Cache().findFollowingSegmentNodesForciblyOf(this, activeNode));
    }

    /**
     * Membership uses Set.contains, so it depends on NodeTemplate equality; the root always counts
     * as active.
     */
    private boolean isNotActive(final Set activeNodes, NodeTemplate nodeTemplate) {
        return !isRootNode(nodeTemplate) && !activeNodes.contains(nodeTemplate);
    }

    /**
     * Merges every node the L2 cache returns for this template; putAll overwrites entries already
     * cached under the same id.
     */
    public void loadAllNodes() {
        nodeTemplates.putAll(getL2Cache().findAllNodesIn(this));
    }

    /**
     * Loads into the existing data map rather than replacing it; with no loader the map is left
     * unchanged and only a log line is written.
     */
    public void loadData() {
        if (dataLoader != null) {
            dataLoader.loadTo(data);
        } else {
            Logger.info(LOG_TAG, "data loader is null");
        }
    }

    /**
     * Starts from the root, so rootNode must be set; returned nodes overwrite entries with the
     * same id.
     */
    public void loadFollowingSegmentNodes() {
        nodeTemplates.putAll(getL2Cache().findFollowingSegmentNodesForciblyOf(this, rootNode));
    }

    public void registerRootNode() {
        nodeTemplates.put(rootNode.getNodeId(), rootNode);
    }

    public String getBusinessId() {
        return businessId;
    }

    /**
     * Only the root decides whether an event can drive this template; a missing root fails the
     * assertion instead of causing a NullPointerException.
     */
    public boolean isDrivenBy(@NonNull DecisionflowEvent event) {
        Assert.assertNotNull(rootNode, "root node should not be null");
        return rootNode.mayBeDrivenBy(event);
    }

    public NodeTemplate getNode(String nodeId) {
        return nodeTemplates.get(nodeId);
    }

    /**
     * putIfAbsent keeps nodes already cached under the same id, unlike the putAll used by the
     * loaders, which overwrites them.
     */
    public void addNodes(@NonNull Map<String, NodeTemplate> newNodes) {
        for (NodeTemplate newNode : newNodes.values()) {
            nodeTemplates.putIfAbsent(newNode.getNodeId(), newNode);
        }
    }

    public void addNode(@NonNull NodeTemplate newNode) {
        nodeTemplates.putIfAbsent(newNode.getNodeId(), newNode);
    }

    public void setAbTestGroupName(final String abTestGroupName) {
        this.abTestGroupName = abTestGroupName;
    }

    public void setBusinessId(final String businessId) {
        this.businessId = businessId;
    }

    public void setCachePolicy(final String cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setDataLoader(final DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public DecisionflowInstance newInstance() {
        return new DecisionflowInstance(this);
    }

    public void setDestroyOldVersionInstances(final boolean isDestroyOldVersionInstances) {
        this.destroyOldVersionInstances = isDestroyOldVersionInstances;
    }

    public DecisionflowInstance newInstanceWithId(String instanceId) {
        DecisionflowInstance instance = newInstance();
        instance.setInstanceId(instanceId);
        return instance;
    }

    public void setDiscarded(final boolean isDiscarded) {
        this.discarded = isDiscarded;
    }

    public String getAbTestGroupName() {
        return abTestGroupName;
    }

    public void setImportTemplates(final String importTemplates) {
        this.importTemplates = importTemplates;
    }

    /**
     * A singleton template allows one active instance whatever maxActiveInstanceNum says;
     * otherwise the configured value applies (default 20).
     */
    public int resolveMaxActiveInstanceNum() {
        return isSingleton() ? 1 : maxActiveInstanceNum;
    }

    public void setInstanceCachePolicy(final String instanceCachePolicy) {
        this.instanceCachePolicy = instanceCachePolicy;
    }

    public String getCachePolicy() {
        return cachePolicy;
    }

    public void setInstanceTimeToLiveInHours(final int instanceTimeToLiveInHours) {
        this.instanceTimeToLiveInHours = instanceTimeToLiveInHours;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setMaxActiveInstanceNum(final int maxActiveInstanceNum) {
        this.maxActiveInstanceNum = maxActiveInstanceNum;
    }

    public DataLoader getDataLoader() {
        return dataLoader;
    }

    public void setNodeTemplates(final ConcurrentHashMap<String, NodeTemplate> nodeTemplates) {
        this.nodeTemplates = nodeTemplates;
    }

    public String getDescription() {
        return description;
    }

    public void setOnlyRootDrivenByEvent(final boolean isOnlyRootDrivenByEvent) {
        this.onlyRootDrivenByEvent = isOnlyRootDrivenByEvent;
    }

    /**
     * Builds a new key on each call; keys compare by id and version, so separately built keys
     * still match in a map.
     */
    public DecisionflowTemplateId getTemplateKey() {
        return new DecisionflowTemplateId(templateId, version);
    }

    public void setRequiredLeastEngineVersion(final long requiredLeastEngineVersion) {
        this.requiredLeastEngineVersion = requiredLeastEngineVersion;
    }

    public String getImportTemplates() {
        return importTemplates;
    }

    public void setRootNode(final NodeTemplate rootNode) {
        this.rootNode = rootNode;
    }

    public String getInstanceCachePolicy() {
        return instanceCachePolicy;
    }

    public void setSerialQueueName(final String serialQueueName) {
        this.serialQueueName = serialQueueName;
    }

    public int getInstanceTimeToLiveInHours() {
        return instanceTimeToLiveInHours;
    }

    public void setSingleton(final boolean isSingleton) {
        this.singleton = isSingleton;
    }

    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public int getMaxActiveInstanceNum() {
        return maxActiveInstanceNum;
    }

    /**
     * Scalar settings are set on the new template and the node map is copied into a new
     * ConcurrentHashMap. The root node, the data loader and the node template objects themselves
     * are shared with this template.
     */
    public DecisionflowTemplate copy() {
        DecisionflowTemplate copiedTemplate = new DecisionflowTemplate();
        copiedTemplate.setBusinessId(businessId);
        copiedTemplate.setTemplateId(templateId);
        copiedTemplate.setAbTestGroupName(abTestGroupName);
        copiedTemplate.setSerialQueueName(serialQueueName);
        copiedTemplate.setDiscarded(discarded);

        copiedTemplate.setDescription(description);
        copiedTemplate.setRootNode(rootNode);
        copiedTemplate.setCachePolicy(cachePolicy);
        copiedTemplate.setInstanceCachePolicy(instanceCachePolicy);

        copiedTemplate.setSingleton(singleton);
        copiedTemplate.setDataLoader(dataLoader);
        copiedTemplate.setImportTemplates(importTemplates);
        copiedTemplate.setVersion(version);
        copiedTemplate.setOnlyRootDrivenByEvent(onlyRootDrivenByEvent);
        copiedTemplate.setNodeTemplates(new ConcurrentHashMap<>(nodeTemplates));
        copiedTemplate.setMaxActiveInstanceNum(maxActiveInstanceNum);
        copiedTemplate.setInstanceTimeToLiveInHours(instanceTimeToLiveInHours);
        copiedTemplate.setDestroyOldVersionInstances(destroyOldVersionInstances);

        return copiedTemplate;
    }

    public ConcurrentHashMap<String, NodeTemplate> getNodeTemplates() {
        return nodeTemplates;
    }

    public long getRequiredLeastEngineVersion() {
        return requiredLeastEngineVersion;
    }

    /**
     * Numbering starts at 0 from the root; every node reached must already be in nodeTemplates, so
     * load the nodes before traversing.
     */
    public void traverseFromRoot(Consumer<NodeTemplate> traverseListener) {
        traverseDfs(getRootNodeId(), 0, traverseListener);
    }

    @Override
    public NodeTemplate resolve(String nodeId, NodeTemplateResolver.Purpose purpose) throws DecisionflowException {
        NodeTemplate nodeTemplate = nodeTemplates.get(nodeId);

        if (nodeTemplate == null) {
            Optional<Map<String, NodeTemplate>> optional = resolveCachePolicy().resolveNodes(this, nodeId, purpose);

            if (optional.isPresent()) {
                nodeTemplate = optional.get().get(nodeId);
                optional.get().forEach((String newNodeId, NodeTemplate newNodeTemplate) -> nodeTemplates.putIfAbsent(newNodeId, newNodeTemplate));
            }
        }

        if (nodeTemplate == null) {
            throw new DecisionflowException("Can not resolve node '%s' in %s", nodeId, this);
        }

        return nodeTemplate;
    }

    public NodeTemplate getRootNode() {
        return rootNode;
    }

    /**
     * Throws NullPointerException if no root has been set.
     */
    public String getRootNodeId() {
        return rootNode.getNodeId();
    }

    public String getSerialQueueName() {
        return serialQueueName;
    }

    public int getVersion() {
        return version;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean isDestroyOldVersionInstances() {
        return destroyOldVersionInstances;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public boolean isOlderVersionOf(DecisionflowTemplate anotherTemplate) {
        Assert.assertNotNullFormatted(anotherTemplate, "comparing null object with current template %s is illegal!", templateId);

        // Same template id and a lower version of this template.
        return templateId.equals(anotherTemplate.getTemplateId()) && getTemplateKey().isOlderThan(anotherTemplate.getTemplateKey());
    }

    public boolean isOnlyRootDrivenByEvent() {
        return this.onlyRootDrivenByEvent;
    }

    public boolean isSingleton() {
        return this.singleton;
    }

    /**
     * Needs footprints from traverseFromRoot. Keeps the root and every node under which some
     * active node's footprint lies, and drops the rest.
     */
    public void removeUnreachable(Set<NodeTemplate> activeNodes) {
        nodeTemplates.values().removeIf(node -> isUnreachableFrom(activeNodes, node));
    }

    /**
     * Keeps only the root, each active node, and the L2 cache's following segment of each; with an
     * empty active set just the root remains.
     */
    public void retainActiveSegment(Set<NodeTemplate> activeNodes) {
        Map activeSegment = new HashMap();

        activeSegment.put(rootNode.getNodeId(), rootNode);
        activeNodes.forEach(node -> addFollowingSegment(activeSegment, node));

        // Removing first and then putting the segment back also swaps kept entries for the
        // instances in the segment map, and adds segment nodes that were not cached yet.
        nodeTemplates.values().removeIf(node -> !activeSegment.containsKey(node.getNodeId()));
        nodeTemplates.putAll(activeSegment);
    }

    /**
     * Keeps the root and the nodes contained in activeNodes; unlike removeUnreachable, it needs no
     * footprints.
     */
    public void removeNotActive(Set<NodeTemplate> activeNodes) {
        nodeTemplates.values().removeIf(node -> isNotActive(activeNodes, node));
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Short form such as DecisionflowTemplate(flow, 3), used in this class's assertion and
        // exception messages.
        return getClass().getSimpleName() + "(" + templateId + ", " + version + ")";
    }
}
