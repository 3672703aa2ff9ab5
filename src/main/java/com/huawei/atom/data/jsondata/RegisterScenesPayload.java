/*
 * Bundles the scenes to register, optional notify parameters, an override flag and an A/B test
 * parameter as a Payload. verifyConfig first checks the scene list through checkCollection, then
 * runs each scene's verify, and runs notifyParams.verify only when notifyParams is set. An
 * IntelligenceRuntimeException from any of these steps is logged as a warning and reported as
 * false.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Builder
@Getter
@Setter
@DecisionflowImportable
public class RegisterScenesPayload implements Payload {
    @DecisionflowImportable
    private List<Scenes> scenes;

    @DecisionflowImportable
    private NotifyParams notifyParams;

    @DecisionflowImportable
    private boolean override;

    @DecisionflowImportable
    private int abTestParam;

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkCollection(scenes, "Payload.scenes is empty");
            for (Scenes scene : scenes) {
                scene.verify();
            }
            if (notifyParams != null) {
                notifyParams.verify();
            }
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("RegisterScenesPayload", SensitiveUtil.getMessage(e));
            return false;
        }
    }
}
