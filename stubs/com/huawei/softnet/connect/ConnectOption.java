/*
 * Stand-in for the soft bus connection SDK (com.huawei.softnet). The soft bus is not rebuilt; see
 * HwConnection for what the stand-in does.
 */
package com.huawei.softnet.connect;

/**
 * How to connect to a device: the strategy and extra information as JSON text.
 */
public class ConnectOption {
    private final Strategy strategy;
    private final String extInfo;

    private ConnectOption(Strategy strategy, String extInfo) {
        this.strategy = strategy;
        this.extInfo = extInfo;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * Builds a ConnectOption.
     */
    public static class Builder {
        private Strategy strategy;
        private String extInfo;

        public Builder strategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder extInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public ConnectOption build() {
            return new ConnectOption(strategy, extInfo);
        }
    }
}
