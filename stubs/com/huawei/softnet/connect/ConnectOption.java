/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does. The stand-in reaches no device, so the options are not kept.
 */
package com.huawei.softnet.connect;

/**
 * How to connect to a device: the strategy and extra information as JSON text.
 */
public class ConnectOption {
    /**
     * Builds a ConnectOption.
     */
    public static class Builder {
        public Builder strategy(Strategy strategy) {
            return this;
        }

        public Builder extInfo(String extInfo) {
            return this;
        }

        public ConnectOption build() {
            return new ConnectOption();
        }
    }
}
