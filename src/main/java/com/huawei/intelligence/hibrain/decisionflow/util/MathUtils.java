package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;

public class MathUtils {
    private MathUtils() {}

    /**
     * collect all nodes that are reachable from the start node.
     *
     * @param firstNode   start node
     * @param nodeLocator nodeLocator
     * @return Map, key is nodeId, value is NodeTemplate
     */
    public static Map<String, NodeTemplate> collectReachableNodes(
            @NonNull NodeTemplate firstNode, @NonNull Function<String, NodeTemplate> nodeLocator) {
        // Breadth-first walk: the frontier holds nodes found in the last round, and ret holds
        // every node seen so far, which stops cycles.
        Map<String, NodeTemplate> frontierNodes = new HashMap<>();
        frontierNodes.put(firstNode.getNodeId(), firstNode);
        Map<String, NodeTemplate> ret = new HashMap<>(frontierNodes);

        // Ends when a round finds no unseen target; targets the locator cannot resolve are
        // skipped, not reported.
        while (frontierNodes.size() > 0) {
            frontierNodes = collectNextNodesByLocator(nodeLocator, frontierNodes, ret);
            ret.putAll(frontierNodes);
        }

        return ret;
    }


    /**
     * collect all nodes that are reachable from the start node.
     *
     * @param firstNodeId start node id
     * @param allNodes    map from nodeId to nodeTemplate
     * @return Map, key is nodeId, value is NodeTemplate
     */
    public static Map<String, NodeTemplate> findReachableNodes(
            @NonNull String firstNodeId,
            @NonNull Map<String, NodeTemplate> allNodes) {
        return findReachableNodesByLocator(firstNodeId, allNodes::get);
    }

    /**
     * Collect executable node.
     *
     * @param firstNodeId start node id
     * @param nodeLocator function to get NodeTemplate with nodeId
     * @return Map, key is nodeId, value is NodeTemplate
     */
    public static Map<String, NodeTemplate> findReachableNodesByLocator(
            @NonNull String firstNodeId, Function<String, NodeTemplate> nodeLocator) {
        // The locator is called twice for the first node, so it should return the same node on
        // both calls.
        if (nodeLocator.apply(firstNodeId) == null) {
            Logger.debug(MathUtils.class.getSimpleName(), "first node id is not contained by all nodes");
            return Collections.emptyMap();
        }

        return collectReachableNodes(nodeLocator.apply(firstNodeId), nodeLocator);
    }

    private static Map<String, NodeTemplate> collectNextNodes(
            Map<String, NodeTemplate> allNodes,
            Map<String, NodeTemplate> frontierNodes,
            Map<String, NodeTemplate> ret) {
        Map<String, NodeTemplate> nextFrontierNodes = new HashMap<>();
        for (NodeTemplate nodeTemplate : frontierNodes.values()) {
            for (Transition transition : nodeTemplate.getTransitions()) {
                String target = transition.getTarget();
                // Skipping targets already in ret keeps each node visited once even when edges
                // form cycles.
                if (ret.containsKey(target)) {
                    continue;
                }
                NodeTemplate nextNode = allNodes.get(target);
                if (nextNode == null) {
                    continue;
                }
                // Event-driven nodes go straight into ret but never into the frontier, so their
                // transitions are not followed; the locator variant has no such rule.
                if (nextNode.isEventDriven()) {
                    ret.put(target, nextNode);
                    //event-driven nodes are recorded but not traversed further
                    continue;
                }
                nextFrontierNodes.put(target, nextNode);
            }
        }
        return nextFrontierNodes;
    }

    /**
     * collect all nodes that are reachable from the start node.
     *
     * @param firstNode start node
     * @param allNodes  map from nodeId to nodeTemplate
     * @return Map, key is nodeId, value is NodeTemplate
     */
    public static Map<String, NodeTemplate> collectReachableFromNode(
            @NonNull NodeTemplate firstNode,
            @NonNull Map<String, NodeTemplate> allNodes) {

        Map<String, NodeTemplate> frontierNodes = new HashMap<>();
        frontierNodes.put(firstNode.getNodeId(), firstNode);
        Map<String, NodeTemplate> ret = new HashMap<>(frontierNodes);

        while (frontierNodes.size() > 0) {
            frontierNodes = collectNextNodes(allNodes, frontierNodes, ret);
            ret.putAll(frontierNodes);
        }

        return ret;
    }

    /**
     * Collect executable node.
     *
     * @param firstNodeId start node id
     * @param allNodes    map from nodeId to nodeTemplate
     * @return Map, key is nodeId, value is NodeTemplate
     */
    public static Map<String, NodeTemplate> findReachableFromNodeId(
            @NonNull String firstNodeId,
            @NonNull Map<String, NodeTemplate> allNodes) {
        // A missing start id gives an immutable empty map; a present start always appears in the
        // result.
        if (!allNodes.containsKey(firstNodeId)) {
            return Collections.emptyMap();
        }

        return collectReachableFromNode(allNodes.get(firstNodeId), allNodes);
    }

    private static Map<String, NodeTemplate> collectNextNodesByLocator(
            Function<String, NodeTemplate> nodeLocator,
            Map<String, NodeTemplate> frontierNodes,
            Map<String, NodeTemplate> ret) {
        Map<String, NodeTemplate> nextFrontierNodes = new HashMap<>();
        for (NodeTemplate nodeTemplate : frontierNodes.values()) {
            for (Transition transition : nodeTemplate.getTransitions()) {
                String target = transition.getTarget();
                if (ret.containsKey(target)) {
                    continue;
                }
                NodeTemplate nextNode = nodeLocator.apply(target);
                if (nextNode == null) {
                    continue;
                }
                nextFrontierNodes.put(target, nextNode);
            }
        }
        return nextFrontierNodes;
    }
}
