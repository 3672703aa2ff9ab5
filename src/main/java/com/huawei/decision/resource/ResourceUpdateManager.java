/*
 * Loads JSON configuration resources into IResourceConfig types and applies them through the
 * updater each config supplies. initialize reads from a bundled asset; update reads from a file
 * path. Both validate their arguments, parse the text, get the updater for the resource id, run a
 * version check and verifyConfig, and then call load. They differ in the version check: initialize
 * needs isReady and calls release after loading, while update checks getState against
 * isSupportedVersion and isCompatible and returns whether it succeeded.
 */
package com.huawei.decision.resource;

import android.text.TextUtils;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;

import java.util.Optional;

/**
 * 配置资源文件更新管理类
 */
public class ResourceUpdateManager {
    private static final String TAG = "ResourceUpdateManager";

    private ResourceUpdateManager() {}

    /**
     * Null or empty content yields an empty Optional without calling the JSON parser; otherwise
     * the parser's Optional is returned as is.
     */
    private static <T extends IResourceConfig> Optional<T> parseConfig(String jsonString, Class<T> type) {
        if (TextUtils.isEmpty(jsonString)) {
            Logger.info(TAG, "not find file");
            return Optional.empty();
        }
        return JsonUtils.jsonToBean(jsonString, type);
    }

    /**
     * 系统初始化文件
     *
     * @param resourceId resourceId
     * @param path 文件路径
     * @param type 文件类
     * @param <T> 泛型参数
     */
    public static <T extends IResourceConfig> void initialize(String resourceId, String path, Class<T> type) {
        // Any missing argument makes initialization a silent no-op apart from the warning.
        if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(path) || type == null) {
            Logger.warn(TAG, "param is empty for initialize");
            return;
        }
        Logger.info(TAG, "initialize resource file: " + type.getSimpleName());
        // Content comes from the bundled assets, not from the file system as in update.
        String content = CommonUtil.getFileContentOfAsset(path);
        IResourceConfig config = parseConfig(content, type).orElse(null);
        if (config == null) {
            Logger.warn(TAG, "get bean failed");
            return;
        }
        IResourceUpdate resourceUpdate = config.getResourceUpdater(resourceId);
        if (resourceUpdate == null) {
            Logger.warn(TAG, "get updater error");
            return;
        }
        // The readiness check comes before verifyConfig, so an updater that is not ready returns
        // early even for a config that would pass verification.
        if (!resourceUpdate.isReady()) {
            Logger.warn(TAG, "version not satisfy");
            return;
        }
        if (!config.verifyConfig()) {
            Logger.warn(TAG, "verify failed");
            return;
        }
        // release is called straight after load, so the updater is used only for this one load.
        resourceUpdate.load();
        resourceUpdate.release();
    }

    /**
     * 更新文件
     *
     * @param resourceId resourceId
     * @param path 文件路径
     * @param type 文件类
     * @param <T> 泛型参数
     * @return 是否成功
     */
    public static <T extends IResourceConfig> boolean update(String resourceId, String path,
            Class<T> type) {
        if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(path) || type == null) {
            Logger.warn(TAG, "param is empty");
            return false;
        }
        Logger.info(TAG, "update resource file: " + type.getSimpleName());
        // Unlike initialize, the path is read from the file system.
        String content = CommonUtil.getFileContentByPath(path);
        IResourceConfig config = parseConfig(content, type).orElse(null);
        if (config == null) {
            Logger.warn(TAG, "get bean failed");
            return false;
        }
        IResourceUpdate resourceUpdate = config.getResourceUpdater(resourceId);
        if (resourceUpdate == null) {
            Logger.warn(TAG, "get updater failed");
            return false;
        }
        int version = resourceUpdate.getState();
        // A version that is not supported can still count as success. When isCompatible accepts
        // it, true is returned and nothing is loaded; otherwise false.
        if (!resourceUpdate.isSupportedVersion(version)) {
            if (resourceUpdate.isCompatible(version)) {
                // 和db中版本相同，不需要load
                Logger.warn(TAG, "version equal to db, no need update");
                return true;
            } else {
                Logger.warn(TAG, "version not satisfy");
                return false;
            }
        }
        if (!config.verifyConfig()) {
            Logger.warn(TAG, "verify failed");
            return false;
        }
        // No release call follows here, unlike in initialize.
        resourceUpdate.load();
        resourceUpdate.setSourcePath(content);
        return true;
    }
}
