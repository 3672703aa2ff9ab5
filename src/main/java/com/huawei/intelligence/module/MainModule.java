/*
 * Adds launch, an entry point beyond component registration, to the module contract.
 */
package com.huawei.intelligence.module;

public interface MainModule extends IntelligenceModule {
    void launch();

}
