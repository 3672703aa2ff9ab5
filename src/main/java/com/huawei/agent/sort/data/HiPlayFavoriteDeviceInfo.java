/*
 * Plain holder for one candidate device: its score, name, id, type, product id, MAC address and
 * last use time. Each field has one getter and one setter, and the class has no logic of its own.
 */
package com.huawei.agent.sort.data;

public class HiPlayFavoriteDeviceInfo {
    /**
     * No range is enforced here; it defaults to 0.0 until set.
     */
    private double score;
    private String deviceName;
    private String deviceId;
    private String deviceType;
    private String productId;
    private String mac;
    /**
     * No unit or range is enforced here; it stays 0 when never set.
     */
    private long lastUsedTime;

    public double getScore() {
        return score;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
