/*
 * Fills in the given element; how it is populated is up to each implementation.
 */
package com.huawei.intelligence.component;

public interface ComponentLoader<T> {
    void load(T toFillElement);
}
