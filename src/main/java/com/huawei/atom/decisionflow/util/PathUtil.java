/*
 * Builds decision-flow file locations as strings in two forms: relative ones rooted at
 * "decisionflow/" and full ones that put the app's canonical files directory in front. Each
 * resource gets its own directory with a "config" subdirectory. Each getter builds on the next
 * level up, so the full variants differ only by the BASE_PATH prefix.
 */
package com.huawei.atom.decisionflow.util;

import com.huawei.common.util.CommonUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;

import lombok.NonNull;

/**
 * 获取本地文件的路径
 *
 */
public class PathUtil {
    /**
     * 配置文件夹
     */
    public static final String CONFIG_DIR_NAME = "config";

    private static final String ROOT_DIR_NAME = "decisionflow";

    /**
     * Computed once when the class initializes, so the app instance must already exist then; the
     * trailing separator lets relative paths be appended directly.
     */
    private static final String BASE_PATH = CommonUtil.getCanonicalPath(
            HwRecSysApp.getInstance().getFilesDir()) + File.separator;

    /**
     * 获取配置文件完整路径
     *
     * @param resourceName 资源名称
     * @param configName   配置文件名
     * @return 配置文件路径
     */
    public static String getConfigFilePath(@NonNull String resourceName, @NonNull String configName) {
        // Example: resource "foo" and config "a.json" give "decisionflow/foo/config/a.json";
        // directory getters end with a separator, so file names are appended without one.
        return PathUtil.getConfigDirPath(resourceName) + configName;
    }

    /**
     * 获取配置文件目录
     *
     * @param resourceName 资源名称
     * @return 配置文件目录路径
     */
    public static String getConfigDirPath(@NonNull String resourceName) {
        return PathUtil.getResourceDirPath(resourceName) + CONFIG_DIR_NAME + File.separator;
    }

    /**
     * 获取资源文件完整路径
     *
     * @param resourceName 资源名称
     * @param filename     文件名
     * @return 出参
     */
    public static String getResourceFilePath(@NonNull String resourceName, @NonNull String filename) {
        return PathUtil.getResourceDirPath(resourceName) + filename;
    }

    /**
     * 获取资源目录
     *
     * @param resourceName 资源名称
     * @return 出参
     */
    public static String getResourceDirPath(@NonNull String resourceName) {
        return getRootDirPath() + resourceName + File.separator;
    }

    /**
     * 获取根目录
     *
     * @return 出参
     */
    public static String getRootDirPath() {
        return ROOT_DIR_NAME + File.separator;
    }

    /**
     * 获取配置文件完整路径
     *
     * @param resourceName 资源名称
     * @param configName 配置文件名
     * @return 出参
     */
    public static String getFullConfigFilePath(@NonNull String resourceName, @NonNull String configName) {
        return getFullConfigDirPath(resourceName) + configName;
    }

    /**
     * 获取配置文件所在的目录路径
     *
     * @param resourceName 资源名称
     * @return 出参
     */
    public static String getFullConfigDirPath(@NonNull String resourceName) {
        // Same as getConfigDirPath with BASE_PATH in front, e.g. the files directory followed by
        // "/decisionflow/foo/config/" for resource "foo".
        return BASE_PATH + getConfigDirPath(resourceName);
    }

    /**
     * 获取资源文件完整路径
     *
     * @param resourceName 资源名称
     * @param filename 资源文件名称
     * @return 配置文件完整路径
     */
    public static String getFullResourceFilePath(@NonNull String resourceName, @NonNull String filename) {
        return getFullResourceDirPath(resourceName) + filename;
    }

    /**
     * 获取资源文件所在的目录路径
     *
     * @param resourceName 资源名称
     * @return 资源文件目录路径
     */
    public static String getFullResourceDirPath(@NonNull String resourceName) {
        // Full resource directory, e.g. BASE_PATH + "decisionflow/foo/"; the resource's config
        // files sit in its "config" subdirectory.
        return BASE_PATH + getResourceDirPath(resourceName);
    }

    /**
     * 获取根目录
     *
     * @return 出参
     */
    public static String getFullRootDirPath() {
        return BASE_PATH + getRootDirPath();
    }
}
