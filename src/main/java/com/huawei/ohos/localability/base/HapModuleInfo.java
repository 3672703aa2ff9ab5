/*
 * Mutable holder of a module's name, empty by default, and of whether the module is installation
 * free, false by default.
 */
package com.huawei.ohos.localability.base;

/**
 * One module (HAP) of a bundle.
 */
public class HapModuleInfo {
    private String moduleName = "";

    private boolean installationFree;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isInstallationFree() {
        return installationFree;
    }

    public void setInstallationFree(boolean installationFree) {
        this.installationFree = installationFree;
    }
}
