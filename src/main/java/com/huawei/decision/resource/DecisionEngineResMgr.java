/*
 * Concrete manager whose registration step only logs that registration is unsupported.
 */
package com.huawei.decision.resource;

import com.huawei.common.util.Logger;

/**
 * 决策引擎资源管理模块
 */
public class DecisionEngineResMgr extends BaseDecisionEngineResMgr {
    private static final String TAG5 = "DecisionEngineResMgr";

    @Override
    void registerToIds() {
        Logger.info(TAG5, "not support register to ids.");
    }
}
