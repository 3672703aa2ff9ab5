/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile.subscription.deviceinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One subscription: what kind of data, for which service, and whether all its characteristics.
 */
public class SubscribeInfo {
    private final int subscribeType;
    private String serviceId;
    private boolean isAllCharacteristics;

    private SubscribeInfo(int subscribeType) {
        this.subscribeType = subscribeType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isAllCharacteristics() {
        return isAllCharacteristics;
    }

    /**
     * Builds a list of subscriptions; each subscribeCharacteristic call begins the next one.
     */
    public static class Builder {
        private final List<SubscribeInfo> infos = new ArrayList<>();

        private SubscribeInfo current() {
            if (infos.isEmpty()) {
                throw new IllegalStateException("subscribeCharacteristic must come first");
            }
            return infos.get(infos.size() - 1);
        }

        public Builder subscribeCharacteristic(int subscribeType) {
            infos.add(new SubscribeInfo(subscribeType));
            return this;
        }

        public Builder serviceId(String serviceId) {
            current().serviceId = serviceId;
            return this;
        }

        public Builder subscribeAllCharacteristics() {
            current().isAllCharacteristics = true;
            return this;
        }

        public List<SubscribeInfo> build() {
            return new ArrayList<>(infos);
        }
    }
}
