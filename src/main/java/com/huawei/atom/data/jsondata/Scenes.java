/*
 * Describes one scene registration by trace id, scene id and register type, built with Lombok.
 * RegisterScenesPayload calls the package-private verify on each scene in its list.
 */
package com.huawei.atom.data.jsondata;

import android.text.TextUtils;

import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@DecisionflowImportable
public class Scenes {
    @DecisionflowImportable
    private String traceId;

    @DecisionflowImportable
    private String sceneId;

    @DecisionflowImportable
    private String registerType;

    @DecisionflowImportable
    public boolean isTraceIdNull() {
        // TextUtils.isEmpty treats both a null traceId and a zero-length traceId as missing.
        return TextUtils.isEmpty(traceId);
    }

    void verify() {
        ConfigVerifyUtils.checkString(sceneId, "Scenes.sceneId is empty");
        ConfigVerifyUtils.checkString(registerType, "Scenes.registerType is empty");
    }
}
