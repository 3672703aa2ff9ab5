/*
 * Base unchecked exception that can wrap a cause and can format its message with Locale.ENGLISH.
 */
package com.huawei.intelligence.utils.exception;

import java.util.Locale;

/**
 * Base intelligence runtime exception.
 *
 */
public class IntelligenceRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IntelligenceRuntimeException() {
        super();
    }

    public IntelligenceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public IntelligenceRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * A call with only a message string resolves to the single-String constructor, so that text is
     * never passed through String.format; formatting applies only when arguments are given.
     */
    public IntelligenceRuntimeException(String message, Object... args){
        super(String.format(Locale.ENGLISH, message, args));
    }

    public IntelligenceRuntimeException(Throwable cause, String message, Object... args){
        super(String.format(Locale.ENGLISH, message, args), cause);
    }
}
