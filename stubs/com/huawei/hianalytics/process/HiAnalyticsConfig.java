/*
 * Stand-in for the analytics SDK's com.huawei.hianalytics.process.HiAnalyticsConfig: the settings
 * of one kind of reporting.
 */
package com.huawei.hianalytics.process;

/**
 * Channel, collection address and whether the device id is sent.
 */
public class HiAnalyticsConfig {
    private final String channel;
    private final String collectUrl;
    private final boolean isEnableUdid;

    private HiAnalyticsConfig(Builder builder) {
        this.channel = builder.channel;
        this.collectUrl = builder.collectUrl;
        this.isEnableUdid = builder.isEnableUdid;
    }

    public String getChannel() {
        return channel;
    }

    public String getCollectUrl() {
        return collectUrl;
    }

    public boolean isEnableUdid() {
        return isEnableUdid;
    }

    /**
     * Builds a HiAnalyticsConfig.
     */
    public static class Builder {
        private String channel;
        private String collectUrl;
        private boolean isEnableUdid;

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setCollectURL(String collectUrl) {
            this.collectUrl = collectUrl;
            return this;
        }

        public Builder setEnableUDID(boolean isEnableUdid) {
            this.isEnableUdid = isEnableUdid;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
