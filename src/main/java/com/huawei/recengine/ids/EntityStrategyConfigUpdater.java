/*
 * Adapts the entity-strategy config to IResourceUpdate. load persists the whole bean through
 * EntityStrategyConfigDao, and the stored strategy value then serves as the local version for
 * getState and isReady.
 */
package com.huawei.recengine.ids;

import com.huawei.common.util.Logger;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.database.EntityStrategyConfigDao;
import com.huawei.recengine.ids.bean.EntityStrategyConfigBean;

/**
 * Entity strategy config Updater.
 */
public class EntityStrategyConfigUpdater implements IResourceUpdate {
    private static final String TAG = "EntityStrategyConfigUpdater";
    private EntityStrategyConfigBean config;

    public EntityStrategyConfigUpdater(EntityStrategyConfigBean config) {
        this.config = config;
    }

    @Override
    public void load() {
        Logger.info(TAG, "update config version to:%s", this.config.getVersion());
        EntityStrategyConfigDao.saveConfig(this.config);
    }

    @Override
    public int getState() {
        // The persisted strategy value is what gets compared against the config's version number.
        return EntityStrategyConfigDao.getStrategyValue();
    }

    @Override
    public boolean isCompatible(int resVersion) {
        return this.config.getVersionNumber() == resVersion;
    }

    @Override
    public boolean isSupportedVersion(int resVersion) {
        // The comparison is strict, so an equal version is not supported: with config 4,
        // resVersion 3 gives true and resVersion 4 gives false.
        return this.config.getVersionNumber() > resVersion;
    }

    @Override
    public void setSourcePath(String recommendCachePath) {
    }

    @Override
    public boolean isReady() {
        // With a stored value of 3, config version 4 is ready and config 3 is not, which stops the
        // same version from being loaded again.
        int localResourceAsVersion = EntityStrategyConfigDao.getStrategyValue();
        return this.config.getVersionNumber() > localResourceAsVersion;
    }

    @Override
    public void release() {
    }
}
