package com.huawei.intelligence.hibrain.decisionflow.kernel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class (and its members) that decision flow templates may import and call:
 * ImportClassAction loads only classes that carry this annotation, besides the java ones.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface DecisionflowImportable {
}
