/*
 * An ObjectInputStream that refuses to resolve any class whose name fails a prefix allow-list or
 * matches a deny hook, so deserialization stops with ClassNotFoundException before that class is
 * loaded.
 */
package com.huawei.intelligence.hibrain.decisionflow.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Objects;

import lombok.NonNull;

public class SecureObjInStream extends ObjectInputStream {
    /**
     * Protected, so instances come from subclasses or same-package code such as the
     * DEFAULT_FACTORY in SecureObjInStreamFactory.
     */
    protected SecureObjInStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * A plain prefix test on the fully qualified name, so any name that begins with either string
     * passes.
     */
    protected boolean isAllowedClassName(@NonNull String className) {
        return className.startsWith("com.huawei") || className.startsWith("java");
    }

    /**
     * Denies nothing here; a subclass can override it to reject names that the allow-list lets
     * through.
     */
    protected boolean isDeniedClassName(@NonNull String className) {
        return false;
    }

    @Override
    protected Class<?> resolveClass(@NonNull ObjectStreamClass stream) throws ClassNotFoundException, IOException {
        String className = stream.getName();
        // Both checks run before super.resolveClass, so a rejected class is never loaded.
        if (!isAllowedClassName(className) || isDeniedClassName(className)) {
            throw new ClassNotFoundException(className + "not found");
        }
        return super.resolveClass(stream);
    }
}
