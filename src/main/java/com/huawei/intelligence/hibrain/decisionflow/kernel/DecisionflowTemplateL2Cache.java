/*
 * Contract for a second-level store of templates and their nodes; every method may throw
 * IntelligenceRuntimeException. DecisionflowTemplate fetches it as a component and merges the node
 * maps returned by findAllNodesIn and findFollowingSegmentNodesForciblyOf into its own node map by
 * key. The NO_OP implementation answers every query with nothing and ignores every write.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public interface DecisionflowTemplateL2Cache {
    /**
     * Do-nothing implementation. Most finders return new empty maps or sets,
     * couldBeLatestVersionOf returns false, and writes and deletes have no effect, so template
     * loaders add no nodes while it is in use.
     */
    DecisionflowTemplateL2Cache NO_OP = new DecisionflowTemplateL2Cache() {
        @Override
        public boolean couldBeLatestVersionOf(@NonNull DecisionflowTemplateId templateId) throws IntelligenceRuntimeException {
            // Never reports a key as possibly the latest version.
            return false;
        }

        @Override
        public void delete(@NonNull String templateId, int version) {

        }

        @Override
        public void deleteAll(@NonNull String businessId, @NonNull Set<Integer> versionScope) {

        }

        @Override
        public Map<String, NodeTemplate> findAllDescendantNodesOf(DecisionflowTemplate wfTemplate, String nodeId) {
            return new HashMap<>(0);
        }

        @Override
        public Map<String, NodeTemplate> findAllNodesIn(DecisionflowTemplate wfTemplate) {
            return new HashMap<>(0);
        }

        @Override
        public Set<DecisionflowTemplate> findAllValidLatestResidents() {
            return new HashSet<>(0);
        }

        @Override
        public Map<String, NodeTemplate> findFollowingSegmentNodesForciblyOf(DecisionflowTemplate wfTemplate, NodeTemplate currentNode) {
            return new HashMap<>(0);
        }

        @Override
        public Map<String, NodeTemplate> findFollowingSegmentNodesOf(DecisionflowTemplate wfTemplate, String nodeId) {
            return new HashMap<>(0);
        }

        @Override
        public Map<String, NodeTemplate> findNodeOf(DecisionflowTemplate wfTemplate, String nodeId) {
            return new HashMap<>(0);
        }

        @Override
        public Map<String, NodeTemplate> findTargetNodesBy(@NonNull Set<String> nodeIds
                , @NonNull DecisionflowTemplateId templateId) {
            // Returns null rather than an empty map like the other finders, so callers must check
            // the result before using it.
            return null;
        }

        @Override
        public Set<String> findTemplateIdsBy(@NonNull String abTestGroupName) {
            // Returns the shared immutable empty set, unlike the fresh mutable collections
            // returned by the other finders.
            return Collections.emptySet();
        }

        @Override
        public Map<String, DecisionflowTemplate> findValidLatestTemplatesFor(
                DecisionflowEvent event
                , Map<String, DecisionflowTemplate> benchmarkToCalibrate
                , Optional<String> expectedCachePolicy) {
            return new HashMap<>(0);
        }

        @Override
        public void put(@NonNull DecisionflowTemplate wfTemplate) {

        }

        @Override
        public void upgrade(@NonNull Collection<DecisionflowTemplate> wfTemplates) {

        }

        @Override
        public void deleteDiscardedTemplates() throws IntelligenceRuntimeException {

        }

        @Override
        public DecisionflowTemplate get(DecisionflowTemplateId templateKey) {
            // No template is ever found; callers receive null.
            return null;
        }

        @Override
        public void updateUsageStatusOf(String businessId, String abTestGroupName, String templateId, boolean isDiscarded) {
        }
    };

    boolean couldBeLatestVersionOf(@NonNull DecisionflowTemplateId templateKey) throws IntelligenceRuntimeException;

    void delete(@NonNull String templateId, int version) throws IntelligenceRuntimeException;
    void deleteAll(@NonNull String businessId, @NonNull Set<Integer> versionScope) throws IntelligenceRuntimeException;
    Map<String, NodeTemplate> findAllDescendantNodesOf(DecisionflowTemplate wfTemplate, String nodeId) throws IntelligenceRuntimeException;
    /**
     * Called by DecisionflowTemplate.loadAllNodes; the whole result is put into the template's
     * node map.
     */
    Map<String, NodeTemplate> findAllNodesIn(DecisionflowTemplate wfTemplate) throws IntelligenceRuntimeException;
    Set<DecisionflowTemplate> findAllValidLatestResidents() throws IntelligenceRuntimeException;
    /**
     * Called with the root by loadFollowingSegmentNodes and with each active node by
     * retainActiveSegment; the result is merged into the template's node map, overwriting entries
     * with the same id.
     */
    Map<String, NodeTemplate> findFollowingSegmentNodesForciblyOf(DecisionflowTemplate wfTemplate, NodeTemplate currentNode) throws IntelligenceRuntimeException;
    Map<String, NodeTemplate> findFollowingSegmentNodesOf(DecisionflowTemplate wfTemplate, String nodeId) throws IntelligenceRuntimeException;
    Map<String, NodeTemplate> findNodeOf(DecisionflowTemplate wfTemplate, String nodeId) throws IntelligenceRuntimeException;
    Map<String, NodeTemplate> findTargetNodesBy(@NonNull Set<String> startNodeIds
            , @NonNull DecisionflowTemplateId driverWfTemplateKey) throws IntelligenceRuntimeException;

    Set<String> findTemplateIdsBy(@NonNull String abTestGroupName) throws IntelligenceRuntimeException;

    Map<String, DecisionflowTemplate> findValidLatestTemplatesFor(
            DecisionflowEvent event
            , Map<String, DecisionflowTemplate> benchmarkToCalibrate
            , Optional<String> expectedCachePolicy) throws IntelligenceRuntimeException;

    void put(@NonNull DecisionflowTemplate wfTemplate) throws IntelligenceRuntimeException;

    void upgrade(@NonNull Collection<DecisionflowTemplate> wfTemplates) throws IntelligenceRuntimeException;

    void deleteDiscardedTemplates() throws IntelligenceRuntimeException;

    /**
     * Looks up one template by its id-and-version key.
     */
    DecisionflowTemplate get(DecisionflowTemplateId templateKey) throws IntelligenceRuntimeException;

    void updateUsageStatusOf(String businessId, String abTestGroupName, String templateId, boolean isDiscarded) throws IntelligenceRuntimeException;
}
