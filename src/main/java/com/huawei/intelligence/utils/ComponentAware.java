/*
 * Static lookup helpers over the Container singleton, finding components by class or by name.
 * getConfig fetches the IntelligenceConfig registered by class. Subclasses such as Upgraders and
 * ThreadUtil inherit these lookups.
 */
package com.huawei.intelligence.utils;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.config.IntelligenceConfig;

public class ComponentAware {
    public static <T> T getComponent(Class<T> componentClass) {
        return getContainer().getComponentByClass(componentClass);
    }

    public static IntelligenceConfig getConfig() {
        return getComponent(IntelligenceConfig.class);
    }

    public static Container getContainer() {
        return Container.getInstance();
    }
    
    public static <T> T getComponent(String componentName) {
        return getContainer().getComponentByName(componentName);
    }

}
