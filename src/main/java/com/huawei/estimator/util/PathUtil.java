package com.huawei.estimator.util;

import com.huawei.common.util.CommonUtil;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;

import lombok.NonNull;

public class PathUtil {
    private static final String ESTIMATOR = "estimator";

    /**
     * Computed when the class loads, so the HwRecSysApp instance must already exist the first time
     * PathUtil is used.
     */
    private static final String LOCAL_RESOURCE_ROOT_DIR =
        CommonUtil.getCanonicalPath(HwRecSysApp.getInstance().getFilesDir()) + File.separator;

    public static String getAssetResourceFilePath(@NonNull String resourceName, @NonNull String filename) {
        return getAssetResourcePath(resourceName) + filename;
    }

    public static String getAssetResourcePath(@NonNull String resourceName) {
        return getAssetRootPath() + resourceName + File.separator;
    }

    public static String getAssetRootPath() {
        return ESTIMATOR + File.separator;
    }

}
