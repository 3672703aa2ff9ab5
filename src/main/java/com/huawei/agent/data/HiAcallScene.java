/*
 * Runs the HiCall TV filtering under the "CATEGORY_ACALL" scene name, passing priority and device
 * priorities straight to HiCallScene.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;

@DecisionflowImportable
public class HiAcallScene extends HiCallScene {
    @DecisionflowImportable
    public HiAcallScene(int priority, @NonNull List<Integer> priors) {
        super("CATEGORY_ACALL", priority, priors);
    }
}
