/*
 * Looks up the IntelligenceConfig component registered in the shared Container.
 */
package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.Container;

/**
 * Configuration reader.
 *
 */
public class ConfigUtil {

    private ConfigUtil() {
    }

    public static IntelligenceConfig getConfig() {
        return Container.getInstance().getComponentByClass(IntelligenceConfig.class);
    }
}
