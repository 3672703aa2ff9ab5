/*
 * Represents one estimator resource to the ids channel. It reports the last applied config
 * version, stored in shared preferences under the resource id, and applies a downloaded config
 * file. Applying reads the file, parses it into an EstimatorConfig and verifies it. Only when the
 * config is newer than the estimator's current version does it create or update the estimator
 * through EstimatorService and record the new version.
 */
package com.huawei.estimator.idschannel;

import android.text.TextUtils;

import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.Estimator;
import com.huawei.estimator.kernel.EstimatorService;
import com.huawei.estimator.kernel.data.EstimatorConfig;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.polymeric.idschannel.resource.BaseResource;
import com.huawei.recsys.HwRecSysApp;

import java.util.Optional;

/**
 * estimator resource
 */
public class EstimatorResource extends BaseResource {
    private static final String TAG = "EstimatorResource";

    private static final String SP_NAME = "EstimatorResourceInfo";

    private static final int INVALID_VERSION = -1;

    /**
     * Key under which the applied version is stored in the SP_NAME preferences.
     */
    private String resourceId;

    EstimatorResource(String resourceId, int version) {
        super(resourceId, version);
        this.resourceId = resourceId;
    }

    public boolean updateResourceFile(String fullFilePath) {
        Logger.info(TAG, "insert estimator updateResourceFile");
        // check file path
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(TAG, "estimator resource fullFilePath is empty");
            return false;
        }
        return doUpdateResourceFile(fullFilePath);
    }

    public int getLocalVersion() {
        // Returns -1 when nothing is stored for this id.
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), SP_NAME, resourceId, INVALID_VERSION);
    }

    public boolean isSatisfyVersion(int version) {
        // The check is strictly greater: local 3 needs 4 or more, and with nothing stored, any
        // version of 0 or above passes.
        return version > getLocalVersion();
    }

    @Override
    public int getState() {
        return getLocalVersion();
    }

    @Override
    public boolean isUpdateNeeded(int dataVersion) {
        return isSatisfyVersion(dataVersion);
    }

    @Override
    public boolean applyConfigFile(String path) {
        return updateResourceFile(path);
    }

    private boolean doUpdateResourceFile(String fullFilePath) {
        Logger.info(TAG, "insert intentService doUpdateResourceFile");
        String configFileContent = CommonUtil.getFileContentByPath(fullFilePath);
        Logger.info(TAG, "configFileContent:%s", configFileContent);
        Optional<EstimatorConfig> estimatorConfig = JsonUtils.jsonToBean(configFileContent, EstimatorConfig.class);
        if (!estimatorConfig.isPresent()) {
            Logger.warn(TAG, "parse estimatorRecConfig file failed.");
            return false;
        }
        EstimatorConfig config = estimatorConfig.get();
        int estimatorVersion = config.getVersion();
        // A config carrying -1 is refused before verification.
        if (estimatorVersion == INVALID_VERSION) {
            return false;
        }
        Logger.info(TAG, "estimatorConfig Version:%s", estimatorVersion);
        if (config.verifyConfig()) {
            try {
                long currentVersion = getCurrentVersionOfEstimator(config.getEstimatorId());
                // Example: an estimator at 3 and a config at 5 update it and store 5, while a
                // config at 3 changes nothing yet still returns true. A missing estimator reads as
                // -1, so it is created.
                if (currentVersion == INVALID_VERSION || currentVersion < config.getVersion()) {
                    Container.getInstance().getComponentByClass(EstimatorService.class).createOrUpdateEstimator(config);
                    // The preference is written only after createOrUpdateEstimator returns, so a
                    // thrown IntelligenceRuntimeException leaves the stored version unchanged.
                    SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(), SP_NAME,
                            resourceId, estimatorVersion);
                }
                return true;
            } catch (IntelligenceRuntimeException error) {
                Logger.warn(TAG, SensitiveUtil.getMessage(error));
                return false;
            }
        } else {
            Logger.warn(TAG, "estimator config file is invalid.");
            return false;
        }
    }

    /**
     * Returns the estimator's version, or -1 when the service has no estimator with that id.
     */
    private long getCurrentVersionOfEstimator(String estimatorId) {
        return Container.getInstance().getComponentByClass(EstimatorService.class).getEstimator(estimatorId)
                .map(Estimator::getVersion)
                .orElse((long) INVALID_VERSION);
    }
}
