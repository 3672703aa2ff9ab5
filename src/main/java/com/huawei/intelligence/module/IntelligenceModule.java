/*
 * Declares the single hook through which a module registers its components.
 */
package com.huawei.intelligence.module;

public interface IntelligenceModule {
    void registerAllComponents();
}
