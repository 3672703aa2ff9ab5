/*
 * Static helpers for decision-flow files: recursive directory deletion, listing of packaged asset
 * entries (all, or filtered by name ending), listing of regular files in a local directory by a
 * name fragment, parent-path extraction and directory creation. Failures are logged and turned
 * into empty results rather than exceptions, except that listAssetFileNames can return null.
 * listFilePathsWithSuffix builds on listFileNamesWithSuffix by putting the directory in front of
 * each name.
 */
package com.huawei.atom.decisionflow.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;

/**
 * 文件操作工具类
 *
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 递归删除文件路径下的所有目录以及文件，包括该文件路径本身
     *
     * @param dirPath 文件根目录的路径
     */
    public static void deleteLocalDir(final String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        File dir = new File(dirPath);
        try {
            // Removes the directory and everything under it; an IOException partway through is
            // only logged, so part of the tree may remain.
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            Logger.error(TAG, "delete local dir failed.");
        }
    }

    /**
     * 获取资源文件下的所有文件的路径
     *
     * @param assetManager AssetManager对象
     * @param filePathName 文件路径名
     * @return String[] 文件路径集合
     */
    public static String[] listAssetFileNames(AssetManager assetManager, String filePathName) {
        String[] filePaths;
        // A null manager or an empty path gives an empty array, but a null result from list() is
        // passed on as null, so callers must handle both.
        if (assetManager == null || TextUtils.isEmpty(filePathName)) {
            Logger.warn(TAG, "getAssetFileNames input is empty.");
            return new String[0];
        }

        try {
            filePaths = assetManager.list(filePathName);
        } catch (IOException e) {
            Logger.error(TAG, "get file names catch IOException.");
            return new String[0];
        }
        // Callers take these as the directory's direct children; an asset manager that lists the
        // nested files as paths is cut back to their first segment.
        return filePaths == null ? null
                : Arrays.stream(filePaths).map(name -> name.split("/", 2)[0]).distinct().toArray(String[]::new);
    }

    /**
     * 获取Asset下的指定文件
     *
     * @param assetManager                           AssetManager对象
     * @param filePathName                           文件目录
     * @param fileNameSuffixIncludingFileNameExtent  文件名后缀
     * @return List<String> 文件路径集合
     */
    public static List<String> listAssetFileNamesWithSuffix(AssetManager assetManager, String filePathName,
            String fileNameSuffixIncludingFileNameExtent) {
        // Missing arguments, a null listing and an IOException all give an empty immutable list;
        // otherwise entries are names relative to filePathName, kept when they end with the
        // suffix, so ".json" keeps "rules.json" but not "rules.json.bak".
        if (assetManager == null || TextUtils.isEmpty(filePathName) || TextUtils.isEmpty(fileNameSuffixIncludingFileNameExtent)) {
            Logger.warn(TAG, "getAssetFileNamesWithSpecified: input is empty.");
            return Collections.emptyList();
        }

        try {
            String[] filePaths = assetManager.list(filePathName);
            if (filePaths == null) {
                Logger.warn(TAG, "filePaths is null");
                return Collections.emptyList();
            }
            
            List<String> filesWithSuffixNameList = new ArrayList<>();
            for (String fileName : filePaths) {
                if (fileName.endsWith(fileNameSuffixIncludingFileNameExtent)) {
                    filesWithSuffixNameList.add(fileName);
                }
            }
            return filesWithSuffixNameList;
        } catch (IOException e) {
            Logger.error(TAG, "get file names with specified suffix catch IOException.");
            return Collections.emptyList();
        }
    }

    /**
     * 获取指定目录下的指定格式的文件名
     *
     * @param parentDir 指定目录
     * @param specifiedFileSuffix 指定格式
     * @return 出参
     */
    public static List<String> listFileNamesWithSuffix(@NonNull String parentDir,
        @NonNull String specifiedFileSuffix) {
        // Lombok's @NonNull makes a null argument throw NullPointerException; a path that is not
        // an existing directory gives an empty list.
        File toBeLoadedFileNames = new File(parentDir);
        if (!toBeLoadedFileNames.isDirectory()) {
            return Collections.emptyList();
        }

        File[] flieNamesArray = toBeLoadedFileNames.listFiles();
        if (flieNamesArray == null || flieNamesArray.length == 0) {
            return Collections.emptyList();
        }
        // Only regular files count, and contains() matches the fragment anywhere in the name, so
        // ".json" selects both "a.json" and "a.json.bak"; names come back without the directory.
        return Arrays.stream(flieNamesArray)
            .filter(file -> file.isFile() && file.getName().contains(specifiedFileSuffix))
            .map(File::getName)
            .collect(Collectors.toList());
    }

    /**
     * 获取指定目录
     *
     * @param filePath 指定目录
     * @return 出参指定目录
     */
    public static String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Example: "a/b/c.txt" gives index 3 and returns "a/b"; "/c.txt" gives index 0 and returns
        // ""; a path without a separator also returns "", after a warning.
        int lastDirectoryIndex = filePath.lastIndexOf(File.separator);
        if (lastDirectoryIndex == -1) {
            Logger.warn(TAG, "get parent path is error");
            return "";
        }
        return Optional.of(filePath)
            .filter(fileName -> fileName.length() > lastDirectoryIndex)
            .map(fileName -> fileName.substring(0, lastDirectoryIndex))
            .orElse("");
    }

    /**
     * 创建指定目录
     *
     * @param path 创建路径目录
     */
    public static void createDirectoryIfAbsent(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File dir = new File(path);
        // An existing directory is left as is; otherwise mkdirs creates it along with any missing
        // parent directories.
        if (dir.exists() && dir.isDirectory()) {
            return;
        }
        dir.mkdirs();
    }

    /**
     * 获取指定路径下的指定类型文件的绝对路径
     *
     * @param parentDir                   文件路径
     * @param specifiedFileSuffix 文件类型
     * @return 出参
     */
    public static List<String> listFilePathsWithSuffix(@NonNull String parentDir,
        @NonNull String specifiedFileSuffix) {
        // Reuses the name filter, then joins each name to parentDir, e.g. "/data/x" and "a.json"
        // give "/data/x/a.json".
        List<String> specifiedFileNames = listFileNamesWithSuffix(parentDir, specifiedFileSuffix);
        return specifiedFileNames.stream()
            .map(fileName -> parentDir + File.separator + fileName)
            .collect(Collectors.toList());
    }
}
