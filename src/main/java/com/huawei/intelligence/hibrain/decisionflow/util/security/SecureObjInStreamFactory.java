/*
 * Lets callers obtain a SecureObjInStream through a replaceable factory, so a subclass with other
 * class checks can be swapped in; DEFAULT_FACTORY builds the base stream.
 */
package com.huawei.intelligence.hibrain.decisionflow.util.security;

import java.io.IOException;
import java.io.InputStream;

public interface SecureObjInStreamFactory {
    public static final SecureObjInStreamFactory DEFAULT_FACTORY = new SecureObjInStreamFactory() {
        @Override
        public SecureObjInStream create(InputStream stream) throws IOException {
            return new SecureObjInStream(stream);
        }
    };

    SecureObjInStream create(InputStream stream) throws IOException;
}
