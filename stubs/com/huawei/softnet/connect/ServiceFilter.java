/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does. The stand-in reaches no device, so the options are not kept.
 */
package com.huawei.softnet.connect;

/**
 * Selects a published service by its id.
 */
public class ServiceFilter {
    /**
     * Builds a ServiceFilter.
     */
    public static class Builder {
        public Builder serviceId(String serviceId) {
            return this;
        }

        public ServiceFilter build() {
            return new ServiceFilter();
        }
    }
}
