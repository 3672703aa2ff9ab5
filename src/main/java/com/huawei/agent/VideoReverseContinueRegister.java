/*
 * Registers no decision-flow resources; its register method has no body.
 */
package com.huawei.agent;

import com.huawei.atom.decisionflow.DecisionflowResourceRegister;

public class VideoReverseContinueRegister implements DecisionflowResourceRegister {

    @Override
    public void register() {
    }
}
