/*
 * Carries an unregister request made of a scope string and a list of scene strings, filled through
 * the nested builder or the setters. verifyConfig always checks the scope. It checks the scene
 * list and each of its strings only when the scope is exactly "part"; for any other scope the list
 * is not inspected. A failure comes back as false with a logged warning, not as an exception.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

@DecisionflowImportable
public class UnRegisterScenesPayload implements Payload {
    private List<String> unregisterScenes;

    @DecisionflowImportable
    private String unregisterScope;

    UnRegisterScenesPayload(String unregisterScope, List<String> unregisterScenes) {
        this.unregisterScope = unregisterScope;
        this.unregisterScenes = unregisterScenes;
    }

    public static UnRegisterScenesPayloadBuilder builder() {
        return new UnRegisterScenesPayloadBuilder();
    }

    public List<String> getUnregisterScenes() {
        return this.unregisterScenes;
    }

    public String getUnregisterScope() {
        return this.unregisterScope;
    }

    public void setUnregisterScenes(List<String> unregisterScenes) {
        this.unregisterScenes = unregisterScenes;
    }

    public void setUnregisterScope(String unregisterScope) {
        this.unregisterScope = unregisterScope;
    }

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkString(this.unregisterScope, "payload.unregisterScope is empty");
            // The literal-first equals is exact and case-sensitive. With a scope such as "PART",
            // or any value other than "part", this branch is skipped, so even a null scene list
            // passes verification.
            if ("part".equals(this.unregisterScope)) {
                ConfigVerifyUtils.checkCollection(this.unregisterScenes, "payload.unregisterScenes is empty");
                // Reached only after the collection check has accepted the list. The first scene
                // that fails its string check throws, which stops the loop and sends control to
                // the catch below.
                for (String scene : unregisterScenes) {
                    ConfigVerifyUtils.checkString(scene, "payLoad.unregisterScenes.scene is empty");
                }
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("RegisterScenesPayload", SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    /**
     * Builder for the scope and the scenes, set in any order. build passes both to the constructor
     * unchecked, so the payload holds the very list reference given here.
     */
    public static class UnRegisterScenesPayloadBuilder {
        private String unregisterScope;

        private List<String> unregisterScenes;

        UnRegisterScenesPayloadBuilder() {
        }

        public UnRegisterScenesPayload build() {
            return new UnRegisterScenesPayload(this.unregisterScope, this.unregisterScenes);
        }

        public String toString() {
            return "UnRegisterScenesPayload.UnRegisterScenesPayloadBuilder(unregisterScope=" + this.unregisterScope +
                    ", unregisterScenes=" + this.unregisterScenes + ")";
        }

        public UnRegisterScenesPayloadBuilder unregisterScenes(List<String> unregisterScenes) {
            this.unregisterScenes = unregisterScenes;
            return this;
        }

        public UnRegisterScenesPayloadBuilder unregisterScope(String unregisterScope) {
            this.unregisterScope = unregisterScope;
            return this;
        }
    }
}
