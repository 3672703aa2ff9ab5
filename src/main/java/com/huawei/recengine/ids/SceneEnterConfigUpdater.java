/*
 * Adapts the scene-enter config to IResourceUpdate. load persists the bean through
 * SceneEnterConfigDao, whose stored enter-scene value then acts as the local version.
 * setSourcePath passes the given cache path to the native engine so it can update its scene
 * config.
 */
package com.huawei.recengine.ids;

import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.RecEngineNativeApi;
import com.huawei.recengine.database.SceneEnterConfigDao;
import com.huawei.recengine.ids.bean.SceneEnterConfigBean;

/**
 * SceneEnter config Updater.
 */
public class SceneEnterConfigUpdater implements IResourceUpdate {
    private static final String TAG = "SceneEnterConfigUpdater";
    private SceneEnterConfigBean config;

    public SceneEnterConfigUpdater(SceneEnterConfigBean config) {
        this.config = config;
    }

    @Override
    public void load() {
        Logger.info(TAG, "update config version to:%s", this.config.getVersion());
        SceneEnterConfigDao.saveConfig(this.config);
    }

    @Override
    public int getState() {
        // The stored enter-scene value stands in for the applied version number.
        return SceneEnterConfigDao.getEnterSceneValue();
    }

    @Override
    public boolean isCompatible(int resVersion) {
        return this.config.getVersionNumber() == resVersion;
    }

    @Override
    public boolean isSupportedVersion(int resVersion) {
        // An equal version is supported here, while isReady still requires a strictly newer one.
        return this.config.getVersionNumber() >= resVersion;
    }

    @Override
    public void setSourcePath(String recommendCachePath) {
        Logger.debug(TAG, "native update");
        // The path is forwarded unchecked, and this class handles no native-side failure.
        RecEngineNativeApi.getInstance().nativeUpdateSceneConfig(recommendCachePath);
    }

    @Override
    public boolean isReady() {
        int localResourceAsVersion = SceneEnterConfigDao.getEnterSceneValue();
        // With a stored value of 2, config 3 is ready and config 2 is not.
        return this.config.getVersionNumber() > localResourceAsVersion;
    }

    @Override
    public void release() {
    }
}
