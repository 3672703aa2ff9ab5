package com.huawei.atom.decisionflow;

/**
 * Register Decisionflow related resources
 * 
 */
public interface DecisionflowResourceRegister {
    /**
     * Register the resources of decisionflow
     */
    void register();
}
