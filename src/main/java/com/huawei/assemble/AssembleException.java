package com.huawei.assemble;

/**
 * assemble exception.
 */
public class AssembleException extends RuntimeException {
    private static final long serialVersionUID = -2447666750235226938L;

    /**
     * Constructor.
     *
     * @param message message.
     */
    public AssembleException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message message.
     * @param cause cause.
     */
    public AssembleException(String message, Throwable cause) {
        super(message, cause);
    }
}
