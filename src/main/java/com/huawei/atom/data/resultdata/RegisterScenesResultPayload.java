/*
 * Bundles an overall int result code with a list of per-scene RegisterScenesResult entries. The
 * list kept is the same reference given to the builder or setter, so later changes to that list
 * show through getResultData. Nothing here ties resultCode to the entries.
 */
package com.huawei.atom.data.resultdata;

import java.util.List;

public class RegisterScenesResultPayload {
    private int resultCode;

    private List<RegisterScenesResult> resultData;

    RegisterScenesResultPayload(int resultCode, List<RegisterScenesResult> resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public static RegisterScenesResultPayloadBuilder builder() {
        return new RegisterScenesResultPayloadBuilder();
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public List<RegisterScenesResult> getResultData() {
        return this.resultData;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(List<RegisterScenesResult> resultData) {
        this.resultData = resultData;
    }

    /**
     * Builder; if resultData is never set, the payload's list is null, not empty.
     */
    public static class RegisterScenesResultPayloadBuilder {
        private int resultCode;

        private List<RegisterScenesResult> resultData;

        RegisterScenesResultPayloadBuilder() {
        }

        public RegisterScenesResultPayload build() {
            return new RegisterScenesResultPayload(this.resultCode, this.resultData);
        }

        public RegisterScenesResultPayload.RegisterScenesResultPayloadBuilder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public RegisterScenesResultPayload.RegisterScenesResultPayloadBuilder resultData(List<RegisterScenesResult> resultData) {
            this.resultData = resultData;
            return this;
        }

        public String toString() {
            return "RegisterScenesResultPayload.RegisterScenesResultPayloadBuilder(resultCode=" + this.resultCode + ", resultData=" + this.resultData + ")";
        }
    }
}
