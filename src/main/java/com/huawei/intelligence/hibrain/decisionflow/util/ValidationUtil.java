/*
 * Guard checks that throw DecisionflowException, with a message template and the class or
 * attribute name, when a value has the wrong type, is an empty string or is null.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

import lombok.NonNull;

/**
 * validation utils
 */
public class ValidationUtil {
    private ValidationUtil() {

    }

    /**
     * 校验是否为指定类型实例
     *
     * @param instance 待检测实例
     * @param clazz 类
     */
    public static void checkInstance(Object instance, @NonNull Class<?> clazz) {
        // isInstance is false for null, so a null instance also fails, while subclasses of clazz
        // pass.
        if (!clazz.isInstance(instance)) {
            throw new DecisionflowException("instance type should be %s.", clazz.getName());
        }
    }

    /**
     * 检测属性为字符串类型时是否为空
     *
     * @param attributeName attribute name
     * @param value attribute value for check
     */
    public static void checkNotEmpty(String attributeName, String value) {
        // Both null and "" fail, but a string of only spaces passes.
        if (TextUtils.isEmpty(value)) {
            throw new DecisionflowException("%s should not be empty", attributeName);
        }
    }

    /**
     * 检测属性为对象类型时是否为null
     *
     * @param attributeName attribute name
     * @param value attribute value
     */
    public static void checkNotNull(String attributeName, Object value) {
        if (value == null) {
            throw new DecisionflowException("%s should not be null", attributeName);
        }
    }
}
