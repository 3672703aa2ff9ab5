/*
 * Runs the HiCall TV filtering under the "CATEGORY_VCALL" scene name, passing priority and device
 * priorities straight to HiCallScene.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

@DecisionflowImportable
public class HiVcallScene extends HiCallScene {
    @DecisionflowImportable
    public HiVcallScene(int priority, @NonNull List<Integer> priors) {
        super("CATEGORY_VCALL", priority, priors);
    }
}
