package com.huawei.hiai.pdk.dataservice.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parsing annotation of member variables
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IdsColumn {
    // Table data column name
    String columnName() default "";
}
