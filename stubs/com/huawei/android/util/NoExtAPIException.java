/*
 * Stand-in for the device platform's com.huawei.android.util.NoExtAPIException: the unchecked
 * exception that the platform's extension APIs throw when the device lacks the API.
 */
package com.huawei.android.util;

/**
 * Thrown when a vendor extension API is not available on this device.
 */
public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoExtAPIException() {
        super();
    }

    public NoExtAPIException(String message) {
        super(message);
    }
}
