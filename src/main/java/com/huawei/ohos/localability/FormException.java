/*
 * Exception carrying a FormError kind beside its message, so callers can branch on the kind
 * instead of parsing the text.
 */
package com.huawei.ohos.localability;

/**
 * Failure of a form operation, with the kind of error.
 */
public class FormException extends Exception {
    /**
     * Keeps this fixed so that serialized instances stay readable as long as the class shape does
     * not change.
     */
    private static final long serialVersionUID = 4587126302981347731L;

    private final FormError formError;

    public FormException(FormError formError, String message) {
        super(message);
        this.formError = formError;
    }

    public FormError getFormError() {
        return formError;
    }

    /**
     * Kinds of form errors.
     */
    public enum FormError {
        INPUT_PARAM_INVALID,
        FMS_RPC_ERROR,
        SEND_FMS_MSG_ERROR,
        INTERNAL_ERROR
    }
}
