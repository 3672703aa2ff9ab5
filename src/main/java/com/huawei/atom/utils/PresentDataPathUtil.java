package com.huawei.atom.utils;

import java.io.File;

import lombok.NonNull;

/**
 * presentDataUtil
 */
public class PresentDataPathUtil {
    /**
     * asset下子文件夹名称
     */
    public static final String CONFIG = "config";
    private static final String PRESENT_PATH = "present_sys_data";

    private PresentDataPathUtil() {
    }

    /**
     * 获取资源目录下对应文件的路径
     *
     * @param resourceName 资源目录名
     * @param configName 配置文件名称
     * @return 文件路径
     */
    public static String getAssetConfigFilePath(@NonNull String resourceName, @NonNull String configName) {
        // Path joining depends on each level ending with the separator; configName is appended
        // directly. Example: "res","a.json" gives present_sys_data/res/config/a.json.
        return getAssetConfigPath(resourceName) + configName;
    }

    /**
     * 获取Config下对应名称资源文件夹路径
     *
     * @param resourceName 资源目录名
     * @return 资源路径
     */
    public static String getAssetConfigPath(@NonNull String resourceName) {
        return getAssetResourcePath(resourceName) + CONFIG + File.separator;
    }

    /**
     * 获取asset下资源文件夹路径
     *
     * @param resourceName 资源目录名
     * @return 资源路径
     */
    public static String getAssetResourcePath(@NonNull String resourceName) {
        return getAssetRootPath() + resourceName + File.separator;
    }

    /**
     * 获取presentDataPath路径
     *
     * @return asset下present_sys_data 路径
     */
    public static String getAssetRootPath() {
        // The path is relative and has no leading separator, so it can be used under the asset
        // root.
        return PRESENT_PATH + File.separator;
    }
}
