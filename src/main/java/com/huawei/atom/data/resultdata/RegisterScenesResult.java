/*
 * Records the outcome of registering one scene: its id, an int error code and result code, a trace
 * id, and an error level string. The constructor and build do no checks, so unset ints read 0 and
 * unset strings read null. Unlike the other result classes, this class overrides toString itself,
 * annotated NonNull, and prints all five fields.
 */
package com.huawei.atom.data.resultdata;

import androidx.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class RegisterScenesResult {
    private String sceneId;

    private int errorCode;

    private String traceId;

    private int resultCode;

    private String errorLevel;

    RegisterScenesResult(String sceneId, int errorCode, String traceId, int resultCode, String errorLevel) {
        this.sceneId = sceneId;
        this.errorCode = errorCode;
        this.traceId = traceId;
        this.resultCode = resultCode;
        this.errorLevel = errorLevel;
    }

    public static RegisterScenesResultBuilder builder() {
        return new RegisterScenesResultBuilder();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorLevel() {
        return this.errorLevel;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String getSceneId() {
        return this.sceneId;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @NonNull
    @Override
    public String toString() {
        return "RegisterScenesResult{" +
                "sceneId=" + sceneId +
                ", errorCode=" + errorCode +
                ", traceId=" + traceId +
                ", resultCode=" + resultCode +
                ", errorLevel=" + errorLevel +
                '}';
    }

    /**
     * Builder over the same five fields, whose setters may come in any order. build passes them
     * positionally as sceneId, errorCode, traceId, resultCode, errorLevel. The two ints sit side
     * by side in that call, so swapping them would compile and silently exchange the codes.
     */
    public static class RegisterScenesResultBuilder {
        private String sceneId;

        private int errorCode;

        private String traceId;

        private int resultCode;

        private String errorLevel;

        RegisterScenesResultBuilder() {
        }

        public RegisterScenesResult build() {
            return new RegisterScenesResult(this.sceneId, this.errorCode, this.traceId, this.resultCode, this.errorLevel);
        }

        public RegisterScenesResult.RegisterScenesResultBuilder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public RegisterScenesResult.RegisterScenesResultBuilder errorLevel(String errorLevel) {
            this.errorLevel = errorLevel;
            return this;
        }

        public RegisterScenesResult.RegisterScenesResultBuilder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public RegisterScenesResult.RegisterScenesResultBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public String toString() {
            return "RegisterScenesResult.RegisterScenesResultBuilder(sceneId=" + this.sceneId +
                    ", errorCode=" + this.errorCode + ", traceId=" + this.traceId +
                    ", resultCode=" + this.resultCode + ", errorLevel=" + this.errorLevel + ")";
        }

        public RegisterScenesResult.RegisterScenesResultBuilder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }
    }
}
