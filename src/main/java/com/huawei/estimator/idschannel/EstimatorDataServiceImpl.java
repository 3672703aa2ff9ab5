/*
 * Connects estimator resources to the ids channel through ResourceRegisterUtil. It queries
 * registered versions, registers, refreshes and unregisters resources, and requests updates. Every
 * public method first rejects an empty resource id, returning -1, false or nothing. The
 * two-argument overloads pass supportMobileNetwork as false. Each call that needs a resource
 * object builds a new EstimatorResource from the id and the Decisionflow instance id.
 */
package com.huawei.estimator.idschannel;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.polymeric.idschannel.resource.ResourceRegisterUtil;

/**
 * Estimator ids data service.
 */
public class EstimatorDataServiceImpl {
    /**
     * tag
     */
    private static final String TAG = "EstimatorDataServiceImpl";

    /**
     * sp name
     */
    private static final String ESTIMATOR_SP_NAME = "EstimatorResourceInfo";

    /**
     * Returned by queryResourceVersion when the id is empty.
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Treats null and "" alike through TextUtils.isEmpty and logs a warning before the caller
     * returns early.
     */
    private boolean isResourceIdEmpty(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "estimator resourceId should not be empty");
            return true;
        }
        return false;
    }

    /**
     * query resource version
     *
     * @param resourceId resourceId
     * @return int
     */
    public int queryResourceVersion(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return INVALID_VERSION;
        }
        // No range check is made here, so the registered value is returned as it is.
        int version = ResourceRegisterUtil.getRegisteredValue(resourceId);
        Logger.debug(TAG, "query estimator resource %s to ids, ids version is %d.",
                resourceId, version);
        return version;
    }

    /**
     * refresh register info
     *
     * @param resourceId resourceId
     * @param version version
     */
    public void refreshRegisterInfo(String resourceId, int version) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        // Delegates with mobile network off; the overload repeats the empty-id check.
        refreshRegisterInfo(resourceId, version, false);
    }

    /**
     * register resource
     *
     * @param resourceId resourceId
     * @param version version
     * @return boolean
     */
    public boolean registerResource(String resourceId, int version) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.debug(TAG, "registerResource: resource %s, version %d register to ids.", resourceId, version);
        // Same as the three-argument overload with supportMobileNetwork false, which repeats the
        // id check and logs a second time.
        return registerResource(resourceId, version, false);
    }

    /**
     * unregister resource
     *
     * @param resourceId resourceId
     * @return boolean
     */
    public boolean unregisterResource(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.info(TAG, "unregister estimator resource: resource %s unregister to ids.", resourceId);
        // Unregisters with mobile network off, like the two-argument unregisterResource called
        // with false.
        return ResourceRegisterUtil.unregisterResource(resourceId, false);
    }

    /**
     * update resource
     *
     * @param resourceId resourceId
     */
    public void updateResource(String resourceId) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        Logger.info(TAG, "estimator resource %s update from ids.", resourceId);
        // Builds a fresh EstimatorResource for the refresh, made the same way as for registration.
        ResourceRegisterUtil.refreshResource(resourceId,
                new EstimatorResource(resourceId, Decisionflow.getInstance().getId()));
    }

    /**
     * refresh register info
     *
     * @param resourceId resourceId
     * @param version version
     * @param supportMobileNetwork supportMobileNetwork
     */
    public void refreshRegisterInfo(String resourceId, int version, boolean supportMobileNetwork) {
        if (isResourceIdEmpty(resourceId)) {
            return;
        }
        // Unlike registerResource, this path also passes the preference name, which is the same
        // string EstimatorResource uses to store its local versions.
        ResourceRegisterUtil.registerResource(resourceId, version, supportMobileNetwork, ESTIMATOR_SP_NAME,
                new EstimatorResource(resourceId, Decisionflow.getInstance().getId()));
    }

    /**
     * register resource
     *
     * @param resourceId resourceId
     * @param version version
     * @param supportMobileNetwork supportMobileNetwork
     * @return boolean
     */
    public boolean registerResource(String resourceId, int version, boolean supportMobileNetwork) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.debug(TAG, "register estimator resource supportMobile: resource %s, version %d register to ids.",
                resourceId, version);
        // The result of registerToIds is returned unchanged, and nothing is stored locally here.
        return ResourceRegisterUtil.registerToIds(resourceId, version, supportMobileNetwork,
                new EstimatorResource(resourceId, Decisionflow.getInstance().getId()));
    }

    /**
     * unregister resource
     *
     * @param resourceId resourceId
     * @param supportMobileNetwork supportMobileNetwork
     * @return boolean
     */
    public boolean unregisterResource(String resourceId, boolean supportMobileNetwork) {
        if (isResourceIdEmpty(resourceId)) {
            return false;
        }
        Logger.info(TAG, "unregister estimator resource supportMobile: resource %s unregister to ids.", resourceId);
        // supportMobileNetwork is forwarded unchanged, so with this overload the caller chooses
        // the network setting.
        return ResourceRegisterUtil.unregisterResource(resourceId, supportMobileNetwork);
    }
}
