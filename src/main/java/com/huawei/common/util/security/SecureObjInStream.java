/*
 * Limits which classes this ObjectInputStream will resolve while deserializing. resolveClass
 * throws ClassNotFoundException for any class name that isInAllowList refuses or isInBlockList
 * accepts, and otherwise uses the standard lookup. Subclasses can override either check.
 */
package com.huawei.common.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Objects;

import lombok.NonNull;

/**
 * Deserialize the stream interceptor.
 */
public class SecureObjInStream extends ObjectInputStream {
    /**
     * Protected, so instances come from subclasses or from code in this package such as
     * SecureObjInStreamFactory.
     */
    protected SecureObjInStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Disallow deserializing objects not in whitelist.
     * @param className class name
     * @return is white object
     */
    protected boolean isInAllowList(@NonNull String className) {
        if (className.startsWith("com.huawei")) {
            return true;
        }
        if (className.matches("\\[+[ZBCSIJFD]")) {
            return true;
        }
        // Object arrays such as [Ljava.lang.String; are reduced to their element name here. The
        // com.huawei check above tested the raw name, which for an array starts with [.
        String elementName = getElementName(className);
        return elementName.startsWith("java.") || elementName.startsWith("javax.");
    }

    private static String getElementName(String className) {
        int start = 0;
        while (start < className.length() && className.charAt(start) == '[') {
            start++;
        }
        // Strips the leading brackets together with the L and the trailing semicolon; a name
        // without brackets comes back unchanged.
        if (start > 0 && className.length() > start + 1 && className.charAt(start) == 'L'
                && className.endsWith(";")) {
            return className.substring(start + 1, className.length() - 1);
        }
        return className;
    }

    /**
     * Prohibit the deserialization of objects in the blacklist.
     * @param className class name
     * @return is black object
     */
    protected boolean isInBlockList(@NonNull String className) {
        // Always false here, so the allow list alone decides unless a subclass overrides this.
        return false;
    }

    @Override
    protected Class<?> resolveClass(@NonNull ObjectStreamClass stream) throws ClassNotFoundException, IOException {
        String className = stream.getName();
        if (!isInAllowList(className) || isInBlockList(className)) {
            throw new ClassNotFoundException(className + "not found");
        }
        return super.resolveClass(stream);
    }
}
