/*
 * Runs the video scene's rules unchanged under the "CATEGORY_HW_VIDEO" scene name; the fact
 * argument is not passed on.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.FilterRule;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

/**
 * Filter device type for Video scenario.
 */
@DecisionflowImportable
public class HwVideoScene extends VideoScene {
    public HwVideoScene(@NonNull Fact fact, int priority, @NonNull List<Integer> priors) {
        super("CATEGORY_HW_VIDEO", priority, priors);
    }

    /**
     * Returns exactly VideoScene's rule list; this override adds no rules.
     */
    @Override
    protected List<FilterRule> assembleRules() {
        return super.assembleRules();
    }
}
