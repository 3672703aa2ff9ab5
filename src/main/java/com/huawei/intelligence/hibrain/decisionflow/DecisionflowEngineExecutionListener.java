/*
 * Callbacks for stages of event handling, each receiving the event plus the template, instance or
 * result-future collections of that stage. In DecisionflowEngine, doActivate calls
 * onTemplatesActivated with the template set it resolved, which may be empty. NO_OP gives every
 * callback an empty body, for use when nothing needs observing. The log text in DecisionflowEngine
 * names an L1 and an L2 template cache, which the L1/L2 callbacks refer to.
 */
package com.huawei.intelligence.hibrain.decisionflow;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

public interface DecisionflowEngineExecutionListener {

    /**
     * Receives the instances that already existed and those newly activated as two separate
     * collections, with the event.
     */
    void onInstancesActivated(@NonNull Collection<DecisionflowInstance> existedWfInstances, @NonNull Collection<DecisionflowInstance> activatedWfInstances, @NonNull DecisionflowEvent event);

    void onResultsCreated(@NonNull Collection<CompletableFuture<DecisionflowResult>> activatedInstances, @NonNull DecisionflowEvent event);

    void onTemplatesActivatedFromL1(@NonNull Collection<DecisionflowTemplate> activatedTemplatesFromL1, @NonNull DecisionflowEvent event);

    void onEventBegin(@NonNull DecisionflowEvent event);

    /**
     * doActivate calls this once per event, before new instances are built, with an empty set when
     * the event isn't eligible for dispatch or its instance id is taken.
     */
    void onTemplatesActivated(@NonNull Collection<DecisionflowTemplate> activatedWfTemplates, @NonNull DecisionflowEvent event);

    void onInstancesMerged(@NonNull Collection<DecisionflowInstance> existedWfTemplates, @NonNull Collection<DecisionflowInstance> mergedInstances, @NonNull DecisionflowEvent event);

    void onActivatedTemplatesReady(@NonNull Collection<DecisionflowTemplate> activatedWfTemplates, @NonNull DecisionflowEvent event);

    /**
     * Receives templates found in the L1 and L2 caches as separate collections.
     */
    void onTemplatesActivatedFromL1AndL2(@NonNull Collection<DecisionflowTemplate> activatedWfTemplatesFromL1, @NonNull Collection<DecisionflowTemplate> activatedWfTemplatesFromL2, @NonNull DecisionflowEvent event);

    void onExistingInstances(@NonNull Collection<DecisionflowInstance> existedWfInstances, @NonNull DecisionflowEvent event);

    /**
     * Interface fields are implicitly public static final, so this is one shared listener whose
     * methods do nothing.
     */
    static DecisionflowEngineExecutionListener NO_OP = new DecisionflowEngineExecutionListener() {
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
        public void onTemplatesActivatedFromL1(@NonNull Collection<DecisionflowTemplate> activatedTemplatesFromL1,
                                               @NonNull DecisionflowEvent event) {
        }

        @Override
        public void onEventBegin(@NonNull DecisionflowEvent event) {
        }

        @Override
        public void onTemplatesActivated(@NonNull Collection<DecisionflowTemplate> activatedWfTemplates,
                                         @NonNull DecisionflowEvent event) {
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
        public void onExistingInstances(@NonNull Collection<DecisionflowInstance> activatedInstances,
                                        @NonNull DecisionflowEvent event) {
        }
    };
}
