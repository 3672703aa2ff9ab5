/*
 * Plain nested holders with public fields, read as summary, then modules, then each module's
 * distro name and ability names.
 */
package com.huawei.ohos.localability.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack information of a bundle: its modules, each with its distribution info and abilities.
 */
public class BundlePackInfo {
    /**
     * Every level starts filled in with empty lists and empty strings rather than null, so a path
     * such as summary.modules can be walked without null checks unless a field is reassigned.
     */
    public PackageSummary summary = new PackageSummary();

    /**
     * Summary of the pack.
     */
    public static class PackageSummary {
        public List<ModuleConfigInfo> modules = new ArrayList<>(0);
    }

    /**
     * One module of the pack.
     */
    public static class ModuleConfigInfo {
        public ModuleDistroInfo distro = new ModuleDistroInfo();

        public List<ModuleAbilityInfo> abilities = new ArrayList<>(0);
    }

    /**
     * Distribution information of a module.
     */
    public static class ModuleDistroInfo {
        public String moduleName = "";
    }

    /**
     * An ability of a module.
     */
    public static class ModuleAbilityInfo {
        public String name = "";
    }
}
