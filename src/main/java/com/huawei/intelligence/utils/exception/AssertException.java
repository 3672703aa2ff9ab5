/*
 * Unchecked exception that Assert throws when a check fails; it carries only a message.
 */
package com.huawei.intelligence.utils.exception;

/**
 * Assert exception.
 *
 */
public class AssertException extends IntelligenceRuntimeException {
    private static final long serialVersionUID = 1L;

    public AssertException(String message) {
        super(message);
    }
}
