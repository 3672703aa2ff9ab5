package com.huawei.forecast.bean;

/**
 * 记录ssid/bssid/连接状态
 */
public class ConnectInfoBean {
    /**
     * Plain holder with no validation; any field may stay null or false until its setter is
     * called.
     */
    private String ssid;
    private String bssid;
    private boolean isConnected;

    /**
     * 获取wifi id
     *
     * @return wifi id
     */
    public String getBssid() {
        return bssid;
    }

    /**
     * 获取wifi 名称
     *
     * @return wifi 名称
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * 获取wifi 是否连接
     *
     * @return wifi true连接，false未连接
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Stores the value as given, with no null or format check.
     */
    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
