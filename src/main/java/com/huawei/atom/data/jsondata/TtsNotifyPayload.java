/*
 * Holds the three strings of a Tts notify payload: instance id, package name and error code. They
 * are filled through the nested builder or the package-private constructor and can be changed
 * later through setters. verifyConfig runs one check per field and reports the outcome as a
 * boolean rather than throwing, so it is meaningful only after all three fields are set. Only the
 * class and packageName carry the DecisionflowImportable annotation; instanceId and errorCode do
 * not.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

@DecisionflowImportable
public class TtsNotifyPayload implements Payload {
    private String instanceId;

    @DecisionflowImportable
    private String packageName;

    private String errorCode;

    TtsNotifyPayload(String instanceId, String packageName, String errorCode) {
        this.instanceId = instanceId;
        this.packageName = packageName;
        this.errorCode = errorCode;
    }

    public static TtsNotifyPayloadBuilder builder() {
        return new TtsNotifyPayloadBuilder();
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkString(this.instanceId, "TtsNotifyPayload.instanceId is empty");
            ConfigVerifyUtils.checkString(this.packageName, "TtsNotifyPayload.packageName is empty");
            ConfigVerifyUtils.checkString(this.errorCode, "TtsNotifyPayload.errorCode is empty");
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("TtsNotifyPayload",SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    /**
     * The builder collects the same three fields in any order, and the last call to each setter
     * wins. build hands them to the constructor without checking, so a field never set stays null
     * until verifyConfig reports it.
     */
    public static class TtsNotifyPayloadBuilder {
        private String instanceId;
        private String packageName;
        private String errorCode;

        TtsNotifyPayloadBuilder() {
        }

        public TtsNotifyPayload build() {
            return new TtsNotifyPayload(this.instanceId, this.packageName, this.errorCode);
        }

        public TtsNotifyPayload.TtsNotifyPayloadBuilder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public TtsNotifyPayload.TtsNotifyPayloadBuilder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public TtsNotifyPayload.TtsNotifyPayloadBuilder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Prints the builder's pending values, with null shown for any field not yet set.
         */
        public String toString() {
            return "TtsNotifyPayload.TtsNotifyPayloadBuilder(instanceId=" + this.instanceId + ", packageName=" + this.packageName + ", errorCode=" + this.errorCode + ")";
        }
    }
}
