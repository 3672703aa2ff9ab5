/*
 * Mutable holder of an installed bundle's name, its two version codes and its module list, with
 * getters and setters only; nothing here checks the version codes against each other.
 */
package com.huawei.ohos.localability.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Information of an installed bundle.
 */
public class BundleInfo {
    /**
     * Defaults to empty rather than null; the setter stores whatever it is given.
     */
    private String name = "";

    private int versionCode;

    private int minCompatibleVersionCode;

    /**
     * Empty by default, so callers can loop over the modules without a null check; the setter
     * keeps the given list, not a copy.
     */
    private List<HapModuleInfo> hapModuleInfos = new ArrayList<>(0);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getMinCompatibleVersionCode() {
        return minCompatibleVersionCode;
    }

    public void setMinCompatibleVersionCode(int minCompatibleVersionCode) {
        this.minCompatibleVersionCode = minCompatibleVersionCode;
    }

    public List<HapModuleInfo> getHapModuleInfos() {
        return hapModuleInfos;
    }

    public void setHapModuleInfos(List<HapModuleInfo> hapModuleInfos) {
        this.hapModuleInfos = hapModuleInfos;
    }
}
