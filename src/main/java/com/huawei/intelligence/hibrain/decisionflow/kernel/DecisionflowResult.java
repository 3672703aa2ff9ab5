/*
 * Carries a decision flow outcome with the template and instance ids it came from. Fields are set
 * through the builder, and afterwards only the result can change, through setResult.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

public class DecisionflowResult {
    private String templateId;
    private String instanceId;
    private Object result;

    /**
     * Package-private, so code outside this package gets instances only from builder().
     */
    DecisionflowResult(final String templateId, final String instanceId, final Object result) {
        this.templateId = templateId;
        this.instanceId = instanceId;
        this.result = result;
    }

    public static DecisionflowResultBuilder builder() {
        return new DecisionflowResultBuilder();
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public Object getResult() {
        return this.result;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Changes this object in place and returns it, so a call can be chained after build.
     */
    public DecisionflowResult setResult(Object result){
        this.result = result;
        return this;
    }

    public static class DecisionflowResultBuilder {
        private String templateId;
        private String instanceId;
        private Object result;

        /**
         * Fields start as null, and any setter left uncalled leaves that field null in the built
         * result.
         */
        DecisionflowResultBuilder() {
        }

        public DecisionflowResult build() {
            return new DecisionflowResult(templateId, instanceId, result);
        }

        public DecisionflowResultBuilder setInstanceId(final String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public DecisionflowResultBuilder setResult(final Object result) {
            this.result = result;
            return this;
        }

        public DecisionflowResultBuilder setTemplateId(final String templateId) {
            this.templateId = templateId;
            return this;
        }

        /**
         * Overrides Object.toString to show the builder's pending values.
         */
        public String toString() {
            return "DecisionflowResult.DecisionflowResultBuilder(templateId=" + this.templateId + ", instanceId=" + this.instanceId + ", result=" + this.result + ")";
        }
    }
}
