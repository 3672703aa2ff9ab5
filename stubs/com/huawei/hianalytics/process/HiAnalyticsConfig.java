/*
 * Stand-in for the analytics SDK's com.huawei.hianalytics.process.HiAnalyticsConfig: the settings
 * of one kind of reporting. The analytics stand-in sends nothing, so the settings are not kept.
 */
package com.huawei.hianalytics.process;

/**
 * Channel, collection address and whether the device id is sent.
 */
public class HiAnalyticsConfig {
    /**
     * Builds a HiAnalyticsConfig.
     */
    public static class Builder {
        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setCollectURL(String collectUrl) {
            return this;
        }

        public Builder setEnableUDID(boolean isEnableUdid) {
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig();
        }
    }
}
