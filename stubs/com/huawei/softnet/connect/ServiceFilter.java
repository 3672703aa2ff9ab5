/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * Selects a published service by its id.
 */
public class ServiceFilter {
    private final String serviceId;

    private ServiceFilter(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Builds a ServiceFilter.
     */
    public static class Builder {
        private String serviceId;

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public ServiceFilter build() {
            return new ServiceFilter(serviceId);
        }
    }
}
