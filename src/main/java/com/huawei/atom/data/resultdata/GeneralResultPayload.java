/*
 * Holds a single int result code, created through the nested builder or the constructor and
 * changed through its setter. There is no other data and no validation.
 */
package com.huawei.atom.data.resultdata;

public class GeneralResultPayload {
    private int resultCode;

    GeneralResultPayload(int resultCode) {
        this.resultCode = resultCode;
    }

    public static GeneralResultPayloadBuilder builder() {
        return new GeneralResultPayloadBuilder();
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public static class GeneralResultPayloadBuilder {
        /**
         * Defaults to 0 when resultCode is not called before build, because the field is a
         * primitive int.
         */
        private int resultCode;

        GeneralResultPayloadBuilder() {
        }

        public GeneralResultPayload build() {
            return new GeneralResultPayload(this.resultCode);
        }

        public GeneralResultPayload.GeneralResultPayloadBuilder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public String toString() {
            return "GeneralResultPayload.GeneralResultPayloadBuilder(resultCode=" + this.resultCode + ")";
        }
    }
}
