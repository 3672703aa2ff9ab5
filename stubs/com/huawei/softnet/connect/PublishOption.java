/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does. The stand-in reaches no device, so the options are not kept.
 */
package com.huawei.softnet.connect;

import java.util.List;

/**
 * How to publish a service: the strategy, the published infos, the service filters and the mode.
 */
public class PublishOption {
    /**
     * Builds a PublishOption.
     */
    public static class Builder {
        public Builder strategy(Strategy strategy) {
            return this;
        }

        public Builder infos(List<String> infos) {
            return this;
        }

        public Builder serviceFilters(List<ServiceFilter> serviceFilters) {
            return this;
        }

        public Builder publishMode(int publishMode) {
            return this;
        }

        public PublishOption build() {
            return new PublishOption();
        }
    }
}
