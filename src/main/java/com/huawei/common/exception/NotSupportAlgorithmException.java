/*
 * Checked exception with no message or cause, so callers learn of the failure only from its type.
 */
package com.huawei.common.exception;

/**
 * Thrown when a forecast scene is asked for an algorithm that it does not support, or whose
 * description cannot be read.
 */
public class NotSupportAlgorithmException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotSupportAlgorithmException() {
        super();
    }
}
