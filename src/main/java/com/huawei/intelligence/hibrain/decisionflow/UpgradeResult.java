/*
 * Carries the outcome of an upgrade as a success flag and a message, created through a fluent
 * builder and still changeable through setters afterwards.
 */
package com.huawei.intelligence.hibrain.decisionflow;

public class UpgradeResult {
    private boolean success;
    private String message;
    /**
     * Package-private, so code outside this package obtains instances through builder().
     */
    UpgradeResult(final boolean isSuccess, final String message) {
        this.success = isSuccess;
        this.message = message;
    }
    public static UpgradeResultBuilder builder() {
        return new UpgradeResultBuilder();
    }
    public String getMessage() {
        return this.message;
    }
    public boolean isSuccess() {
        return this.success;
    }
    public void setMessage(final String message) {
        this.message = message;
    }
    public void setSuccess(final boolean isSuccess) {
        this.success = isSuccess;
    }
    public static class UpgradeResultBuilder {
        private boolean success;
        private String message;
        /**
         * A builder that is never configured yields success false and a null message.
         */
        UpgradeResultBuilder() {
        }
        public UpgradeResult build() {
            return new UpgradeResult(this.success, this.message);
        }
        public UpgradeResultBuilder success(final boolean isSuccess) {
            this.success = isSuccess;
            return this;
        }
        public UpgradeResultBuilder message(final String message) {
            this.message = message;
            return this;
        }
        @Override
        public String toString() {
            // The text names the success field isSuccess, matching the constructor parameter
            // rather than the field.
            return "UpgradeResult.UpgradeResultBuilder(isSuccess=" + this.success + ", message=" + this.message + ")";
        }
    }
}
