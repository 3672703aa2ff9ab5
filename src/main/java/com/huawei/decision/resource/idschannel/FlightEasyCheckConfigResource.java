package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.ResourceUpdateManager;
import com.huawei.decision.resource.bean.FlightEasyCheckConfigBean;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;

import java.io.File;

/**
 * definition of flight easy check config resource.use for register resource id and evaluate
 * resource update policy
 *
 */

public class FlightEasyCheckConfigResource extends IdsBaseResource {
    private static final String LOG_TAG = "FlightEasyCheckConfigResource";

    private static final String CONFIG_PATH = "flightEasyCheckConfig/flight_easy_check_config.json";

    private final String resourceId;

    /**
     * constructor to create flight easy check config resource
     *
     * @param resourceId resource id
     * @param resourceVersion id resource version
     */
    public FlightEasyCheckConfigResource(String resourceId, int resourceVersion) {
        super(resourceId, resourceVersion);
        this.resourceId = resourceId;
    }

    /**
     * refresh flight easy check config resource
     */
    public void refreshConfig() {
        // Reloads the config from the fixed relative path through the shared update manager.
        ResourceUpdateManager.initialize(resourceId, CONFIG_PATH, FlightEasyCheckConfigBean.class);
    }

    /**
     * get local version from database
     *
     * @return integer type resource version
     */
    @Override
    public int getLocalVersion() {
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    /**
     * check if current version is satisfied condition
     *
     * @param version int type resource version
     * @return whether current version is satisfy
     */
    @Override
    public boolean isSatisfyVersion(int version) {
        return (version >= getLocalVersion());
    }

    /**
     * update resource when resource update
     *
     * @param fullFilePath resource local path
     * @return whether successful or failed
     */
    @Override
    public boolean updateResourceFile(String fullFilePath) {
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(LOG_TAG, "decision business resource fullFilePath is empty");
            return false;
        }
        // The json file lives in a subdirectory of the delivered resource, e.g.
        // "<dir>/flightEasyCheckConfig/flight_easy_check_config.json".
        String fullFilePathRealPath = fullFilePath + File.separator + CONFIG_PATH;
        if (!ResourceUpdateManager.update(resourceId, fullFilePathRealPath, FlightEasyCheckConfigBean.class)) {
            return false;
        }
        return ResourceUpdateManager.update(resourceId, fullFilePathRealPath, FlightEasyCheckConfigBean.class);
    }
}
