/*
 * Exposes one static entry point to the decision flow, which hands rule update and reload to
 * LmtRuleLifeRecord.
 */
package com.huawei.decision.integration.management;

import com.huawei.common.util.LmtRuleLifeRecord;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 规则生命周期管理
 *
 */
@DecisionflowImportable
public class RuleLifeCycleManager {
    private static final String TAG = "RuleLifeCycleManager";

    /**
     * The method does nothing besides call doDiscard, so any updating or reloading of rules
     * happens inside that call.
     */
    @DecisionflowImportable
    public static void updateAndReloadRules() {
        LmtRuleLifeRecord.doDiscard();
    }
}
