/*
 * Plain holder for a device's bundle version codes and whether any module is installation-free,
 * filled through setters by BundleManager.getBundleInfo.
 */
package com.huawei.hosp.device;

import com.huawei.common.util.CommonUtil;

/**
 * FaBundle 免安装
 */
public class FaBundle {
    /**
     * A single shared instance with a null device id, zero version codes and false, so every user
     * of the constant sees the same object.
     */
    public static final FaBundle EMPTY_FABUNDLE = new FaBundle();
    private String deviceId;
    // bundle版本号
    private int versionCode;
    /**
     * Stored exactly as read from the bundle info and never compared against versionCode here.
     */
    private int minCompatibleVersionCode;
    private boolean isInstallationFreeSupported;

    public String getDeviceId() {
        return deviceId;
    }

    public int getMinCompatibleVersionCode() {
        return minCompatibleVersionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isInstallationFreeSupported() {
        return isInstallationFreeSupported;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstallationFreeSupported(boolean installationFreeSupported) {
        isInstallationFreeSupported = installationFreeSupported;
    }

    public void setMinCompatibleVersionCode(int minCompatibleVersionCode) {
        this.minCompatibleVersionCode = minCompatibleVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // Only the device id is anonymized; the version numbers and the flag print as stored.
        return "FaBundle{" + "deviceId='" + CommonUtil.anonymous(deviceId) + '\'' + ", versionCode=" + versionCode
                   + ", minCompatibleVersionCode=" + minCompatibleVersionCode + ", isInstallationFreeSupported="
                   + isInstallationFreeSupported + '}';
    }
}
