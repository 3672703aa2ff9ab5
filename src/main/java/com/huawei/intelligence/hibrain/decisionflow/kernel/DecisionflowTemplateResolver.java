/*
 * Single-method lookup of a decision-flow template by id, failing with DecisionflowException.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

public interface DecisionflowTemplateResolver {

    DecisionflowTemplate resolve(DecisionflowTemplateId templateId) throws DecisionflowException;
}
