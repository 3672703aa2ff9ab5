/*
 * Unchecked exception for illegal arguments given to a model; each constructor only passes its
 * arguments on to IntelligenceRuntimeException.
 */
package com.huawei.estimator.kernel.exception;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

/**
 * Kernel exception used to mark illegal arguments given to a model;
 *
 */
public class ModelIllegalArgumentException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 1L;

    public ModelIllegalArgumentException() {
        super();
    }

    public ModelIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelIllegalArgumentException(String message) {
        super(message);
    }

    public ModelIllegalArgumentException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes the message and varargs on unchanged; the superclass decides how they are combined.
     */
    public ModelIllegalArgumentException(String message, Object... args) {
        super(message, args);
    }

    /**
     * Same as the previous constructor, with a cause given first.
     */
    public ModelIllegalArgumentException(Throwable cause, String message, Object... args) {
        super(cause, message, args);
    }
}
