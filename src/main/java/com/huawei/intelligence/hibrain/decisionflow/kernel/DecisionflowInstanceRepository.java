package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Persistence (L2) for decisionflow instances; failures are reported as
 * IntelligenceRuntimeException.
 */
public interface DecisionflowInstanceRepository {

    /**
     * Persist an instance.
     *
     * @param instance       instance to be persisted.
     * @param instanceCamera writes the state of the instance.
     * @throws IntelligenceRuntimeException if there is a failure.
     */
    void saveInstance(DecisionflowInstance instance, DecisionflowInstanceStateListener.InstanceCamera instanceCamera) throws IntelligenceRuntimeException;

    /**
     * Query all active instances.
     *
     * @return a list of all active decisionflow instances, empty list if none.
     * @throws IntelligenceRuntimeException if there is a failure.
     */
    List<DecisionflowInstance> queryAllActiveInstances() throws IntelligenceRuntimeException;


    /**
     * Get the valid decisionflow instances of the summaries.
     *
     * @param summaries the summaries of the instances.
     * @return A list of valid instances, or an empty list if none.
     * @throws IntelligenceRuntimeException if there is a failure.
     */
    List<DecisionflowInstance> queryValidInstancesBy(List<InstanceSummary> summaries) throws IntelligenceRuntimeException;


    /**
     * Delete a model instance.
     *
     * @param instance the instance to be deleted.
     * @throws IntelligenceRuntimeException if there is a failure.
     */
    void delete(DecisionflowInstance instance) throws IntelligenceRuntimeException;

    /**
     * delete data generated using certain version of template.
     *
     * @param templateId the template id and version.
     * @return the number of deleted instances.
     */
    long deleteOldVersionInstancesOf(DecisionflowTemplateId templateId);


    /**
     * No-op repository: it stores nothing, queries return empty lists and the delete count is 0,
     * never the -1 failure marker.
     */
    DecisionflowInstanceRepository EMPTY_REPOSITORY = new DecisionflowInstanceRepository() {
        @Override
        public void saveInstance(DecisionflowInstance instance, DecisionflowInstanceStateListener.InstanceCamera instanceCamera) {
            // DO NOTHING
        }

        @Override
        public List<DecisionflowInstance> queryAllActiveInstances() throws IntelligenceRuntimeException {
            return Collections.emptyList();
        }

        @Override
        public List<DecisionflowInstance> queryValidInstancesBy(List<InstanceSummary> summaries) {
            return Collections.emptyList();
        }

        @Override
        public void delete(DecisionflowInstance instance) {
            // DO NOTHING
        }

        @Override
        public long deleteOldVersionInstancesOf(DecisionflowTemplateId id) {
            return 0L;
        }
    };

    class InstanceSummary implements InstanceDrivingIndicator {

        private DecisionflowTemplateId templateId;

        private String instanceId;

        /**
         * Event names joined by ';', for example "a;b".
         */
        private String drivenEvents;

        private String businessId;

        InstanceSummary(final DecisionflowTemplateId templateId, final String id, final String drivenEvents, final String businessId) {
            this.templateId = templateId;
            this.instanceId = id;
            this.drivenEvents = drivenEvents;
            this.businessId = businessId;
        }

        public static InstanceSummaryBuilder builder() {
            return new InstanceSummaryBuilder();
        }

        @Override
        public String getBusinessId() {
            return this.businessId;
        }

        @Override
        public boolean matchesEventName(String eventName) {
            // Matching is exact per name after splitting on ';'; with "a;b", "a" matches but "a;b"
            // does not. A null or empty list matches nothing.
            return !TextUtils.isEmpty(this.drivenEvents)
                    && Arrays.asList(this.drivenEvents.split(";")).contains(eventName);
        }

        public String getDrivenEvents() {
            return this.drivenEvents;
        }

        @Override
        public String getId() {
            return this.instanceId;
        }

        @Override
        public DecisionflowTemplateId getTemplateId() {
            return this.templateId;
        }

        /**
         * Fields that are not set stay null in the built summary.
         */
        public static class InstanceSummaryBuilder {
            private DecisionflowTemplateId templateId;
            private String instanceId;
            private String drivenEvents;
            private String businessId;

            InstanceSummaryBuilder() {
            }

            public InstanceSummary build() {
                return new InstanceSummary(templateId, instanceId, drivenEvents, businessId);
            }

            public InstanceSummaryBuilder setBusinessId(final String businessId) {
                this.businessId = businessId;
                return this;
            }

            public InstanceSummaryBuilder setDrivenEvents(final String drivenEvents) {
                this.drivenEvents = drivenEvents;
                return this;
            }

            public InstanceSummaryBuilder setInstanceId(final String instanceId) {
                this.instanceId = instanceId;
                return this;
            }

            public InstanceSummaryBuilder setTemplateId(final DecisionflowTemplateId templateId) {
                this.templateId = templateId;
                return this;
            }

            @Override
            public String toString() {
                return "DecisionflowInstanceRepository.InstanceSummary.InstanceSummaryBuilder(templateId=" + this.templateId + ", id=" + this.instanceId + ", drivenEvents=" + this.drivenEvents + ", businessId=" + this.businessId + ")";
            }
        }
    }
}
