package com.huawei.decision.resource.idschannel;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.Logger;
import com.huawei.decision.database.FlightEasyCheckConfigDao;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.decision.resource.DecisionBusinessResMgr;
import com.huawei.decision.resource.bean.FlightEasyCheckConfigBean;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;

/**
 * resource update implementation for the flight easy check config
 *
 */

public class FlightEasyCheckConfigUpdater implements IResourceUpdate {
    private static final String LOG_TAG = "FlightEasyCheckConfigUpdater";
    private final FlightEasyCheckConfigBean config;
    private final String resourceId;

    /**
     * Constructor, use for update flight easy check config
     *
     * @param config flight easy check config bean
     * @param resourceId resource id
     */
    public FlightEasyCheckConfigUpdater(FlightEasyCheckConfigBean config, String resourceId) {
        this.config = config;
        this.resourceId = resourceId;
    }

    /**
     * update database for flight easy check config
     */
    @Override
    public void load() {
        Logger.info(LOG_TAG, "update config version to:%s", this.config.getVersion());
        FlightEasyCheckConfigDao.saveFlightEasyCheckConfig(config);
    }

    /**
     * get local version from database
     *
     * @return integer type stored version
     */
    @Override
    public int getState() {
        return DecisionEngineResourceAs.getResourceVersion(this.resourceId);
    }

    /**
     * check if input version equals the config version
     *
     * @param version input version
     * @return whether the versions are equal
     */
    @Override
    public boolean isCompatible(int version) {
        return this.config.getIntVersion() == version;
    }

    /**
     * check if the config version is newer than the given version
     *
     * @param version integer type resource version
     * @return whether the config version is newer
     */
    @Override
    public boolean isSupportedVersion(int version) {
        return this.config.getIntVersion() > version;
    }

    /**
     * notify that the resource has been updated, the path is not used
     *
     * @param path resource path
     */
    @Override
    public void setSourcePath(String path) {
        DecisionBusinessResMgr.syncResourceVersion(resourceId);
    }

    /**
     * check if the config version is newer than the stored version
     *
     * @return whether the flight easy check config should be updated
     */
    @Override
    public boolean isReady() {
        return this.config.getIntVersion() > getState();
    }

    /**
     * call insertOrUpdate to update version for flight easy check config resource
     */
    @Override
    public void release() {
        DecisionflowKeyValueHelper.insertOrUpdate(resourceId, config.getVersion());
    }
}
