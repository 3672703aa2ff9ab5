/*
 * Creates an object from a fully qualified class name through its public no-argument constructor,
 * then checks the result against an expected type.
 */
package com.huawei.estimator.util;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import lombok.NonNull;

/**
 * Java 全路径转类对象工具类.
 */
public class ReflectUtils {
    /**
     * 创建类对象实例.
     *
     * @param className 待创建实例的全路径类名
     * @param instanceType 待创建实例的类型
     * @param <T> 输入参数
     * @return 类对象实例
     * @throws IntelligenceRuntimeException 异常
     */
    public static <T> T getNewInstance(@NonNull String className, @NonNull Class<T> instanceType)
            throws IntelligenceRuntimeException {
        try {
            // getConstructor finds only a public no-arg constructor. A class without one lands in
            // the NoSuchMethodException branch.
            Object instance = Class.forName(className).getConstructor().newInstance();
            // This check is what makes the unchecked cast below hold. An object of the wrong type
            // is still constructed before it is rejected.
            if (!instanceType.isInstance(instance)) {
                throw new IntelligenceRuntimeException(String.format(Locale.ENGLISH,"type of %s is wrong.", className));
            }
            return (T) instance;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException
            | InvocationTargetException e) {
            // Every reflective failure, including an exception thrown inside the constructor,
            // surfaces as one IntelligenceRuntimeException naming the class.
            throw new IntelligenceRuntimeException(String.format(Locale.ENGLISH, "create instance of %s failed", className));
        }
    }
}
