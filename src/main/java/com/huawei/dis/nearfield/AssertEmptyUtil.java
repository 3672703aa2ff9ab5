/*
 * Tests whether a value is null, an empty collection, or anything whose toString is blank after
 * trimming.
 */
package com.huawei.dis.nearfield;

import java.util.Collection;

public class AssertEmptyUtil {
    private AssertEmptyUtil() {
    }

    public static <T> boolean isEmpty2(T obj) {
        return obj == null
                || obj instanceof Collection && ((Collection) obj).isEmpty()
                || "".equals(obj.toString().trim());
    }
}
