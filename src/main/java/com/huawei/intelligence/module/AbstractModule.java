/*
 * Base for modules that fill the shared Container singleton. Each helper forwards to it, either
 * eagerly with a ready instance or lazily with a Supplier, keyed by class or by name. Subclasses
 * call these helpers from registerAllComponents to register their components.
 */
package com.huawei.intelligence.module;

import com.huawei.intelligence.component.Container;

import java.util.function.Supplier;

public abstract class AbstractModule implements IntelligenceModule {
    
    protected Container getContainer() {
        return Container.getInstance();
    }

    protected <T> void registerComponent(Class<T> componentClass, T component) {
        getContainer().register(componentClass, component);
    }

    protected <T> void registerLazyComponent(Class<T> componentClass, Supplier<T> componentGenerator) {
        getContainer().registerSupplier(componentClass, componentGenerator);
    }

    protected void registerComponent(String componentName, Object component) {
        getContainer().registerByName(componentName, component);
    }

    protected <T> void registerLazyComponent(String componentName, Supplier<T> componentGenerator) {
        getContainer().registerSupplierByName(componentName, componentGenerator);
    }

}
