/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

import java.util.ArrayList;
import java.util.List;

/**
 * How to publish a service: the strategy, the published infos, the service filters and the mode.
 */
public class PublishOption {
    private final Strategy strategy;
    private final List<String> infos;
    private final List<ServiceFilter> serviceFilters;
    private final int publishMode;

    private PublishOption(Builder builder) {
        this.strategy = builder.strategy;
        this.infos = new ArrayList<>(builder.infos);
        this.serviceFilters = new ArrayList<>(builder.serviceFilters);
        this.publishMode = builder.publishMode;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public List<String> getInfos() {
        return infos;
    }

    public List<ServiceFilter> getServiceFilters() {
        return serviceFilters;
    }

    public int getPublishMode() {
        return publishMode;
    }

    /**
     * Builds a PublishOption.
     */
    public static class Builder {
        private Strategy strategy;
        private List<String> infos = new ArrayList<>();
        private List<ServiceFilter> serviceFilters = new ArrayList<>();
        private int publishMode;

        public Builder strategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder infos(List<String> infos) {
            this.infos = infos == null ? new ArrayList<>() : infos;
            return this;
        }

        public Builder serviceFilters(List<ServiceFilter> serviceFilters) {
            this.serviceFilters = serviceFilters == null ? new ArrayList<>() : serviceFilters;
            return this;
        }

        public Builder publishMode(int publishMode) {
            this.publishMode = publishMode;
            return this;
        }

        public PublishOption build() {
            return new PublishOption(this);
        }
    }
}
