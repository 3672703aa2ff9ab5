/*
 * Stand-in for the device platform's com.huawei.cust.HwCfgFilePolicy: finds a customization file
 * by its relative path in the device's configuration directories.
 */
package com.huawei.cust;

import java.io.File;

/**
 * Customization file lookup.
 */
public class HwCfgFilePolicy {
    private static final String[] CFG_DIRS = {"/data/cust", "/cust", "/product/etc", "/vendor/etc", "/system/etc"};

    private HwCfgFilePolicy() {
    }

    /**
     * The highest-priority existing file with this relative path, or null when none exists.
     *
     * @param fileName path relative to a configuration directory
     * @param type kind of lookup; this stand-in has one kind
     */
    public static File getCfgFile(String fileName, int type) {
        if (fileName == null) {
            return null;
        }
        for (String dir : CFG_DIRS) {
            File file = new File(dir, fileName);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
