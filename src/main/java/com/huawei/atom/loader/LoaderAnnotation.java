package com.huawei.atom.loader;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface LoaderAnnotation {
    /** 标识符label下取到的key */
    String dataKeys() default "";

    /** 是否需要短期记忆 */
    boolean isCache() default false;

    /**
     * 是否需要参数
     */
    boolean isWithArgs() default false;

    /**
     * 是否需要超时
     */
    boolean isWithTimeOut() default false;

    /**
     * 是否需要Map 类型
     */
    boolean isWithMapArgs() default false;
}
