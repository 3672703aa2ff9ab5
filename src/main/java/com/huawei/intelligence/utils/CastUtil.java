/*
 * Casts an object to a class only after asserting it is an instance, using the class name or the
 * caller's message on failure. A null object fails the check too, because isInstance returns false
 * for null.
 */
package com.huawei.intelligence.utils;

import com.huawei.intelligence.utils.exception.Assert;

public class CastUtil {
    private CastUtil() {
        // utility class, not to be instantiated
    }

    public static <T> T castChecked(Object object, Class<T> clazz) {
        Assert.assertTrue(clazz.isInstance(object), "instance type should be " + clazz.getName());
        return clazz.cast(object);
    }
    
    public static <T> T castCheckedWithMessage(Object instance, Class<T> clazz, String message) {
        Assert.assertTrue(clazz.isInstance(instance), message);
        return clazz.cast(instance);
    }
}
