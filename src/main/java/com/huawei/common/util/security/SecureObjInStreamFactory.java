/*
 * Supplies SecureObjInStream instances. DEFAULT_FACTORY builds a plain one, and other
 * implementations may return subclasses with their own allow or block rules.
 */
package com.huawei.common.util.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * secure Object InputStream factory
 */
public interface SecureObjInStreamFactory {
    /**
     * Can reach the protected constructor because it is in the same package.
     */
    SecureObjInStreamFactory DEFAULT_FACTORY = new SecureObjInStreamFactory() {
        @Override
        public SecureObjInStream create(InputStream in) throws IOException {
            return new SecureObjInStream(in);
        }
    };

    /**
     * create a SecureObjInStream
     * @param in InputStream
     * @return SecureObjInStream
     * @throws IOException IOException
     */
    SecureObjInStream create(InputStream in) throws IOException;
}
