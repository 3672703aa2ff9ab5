/*
 * Marks fields to copy at runtime in FactUtil.buildDataFact. value gives the Fact key; when it is
 * left unset, the field's own name is used.
 */
package com.huawei.decision.engine.framework.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需写入Fact的字段，value为键名，为空时使用字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FactMapValue{
    String value() default "";
}
