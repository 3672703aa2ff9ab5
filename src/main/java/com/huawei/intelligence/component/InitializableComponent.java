/*
 * Components that initialize lazily and name the keys they depend on at init.
 */
package com.huawei.intelligence.component;

public interface InitializableComponent {

    static final Object[] EMPTY_KEYS = {};

    void initIfRequired();

    Object[] keysOfDependentComponentsOnInit();
}
