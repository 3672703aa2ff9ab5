/*
 * Loads estimator configurations shipped as app assets and installs or updates them at startup.
 * loadAssetResources lists the folders under the asset root and passes each one to
 * loadAssetResource. That method reads the folder's single ".config" file, parses and verifies it
 * as an EstimatorConfig, and hands it to EstimatorService when no estimator with that id exists or
 * the bundled version is newer. In either case refreshRegisterInfoForRestart then reports the id
 * and the version in effect to the data service. Each validation failure is logged and skips only
 * that folder.
 */
package com.huawei.estimator.localresource;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.idschannel.EstimatorDataServiceImpl;
import com.huawei.estimator.kernel.Estimator;
import com.huawei.estimator.kernel.EstimatorService;
import com.huawei.estimator.kernel.data.EstimatorConfig;
import com.huawei.estimator.util.PathUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.util.Optional;

public class EstimatorLocalResource {
    private static final String TAG = "EstimatorLocalResource";

    private static final String SP_NAME = "EstimatorResourceInfo";

    private static final String CONFIG_SUFFIX = ".config";

    /**
     * Each resource folder must hold exactly this many files; an empty folder or one with two
     * files is skipped.
     */
    private static final int CONFIG_NUM = 1;

    /**
     * Sentinel for "no estimator registered under this id"; loadAssetResource treats it as a
     * reason to install.
     */
    private static final long INVALID_VERSION = -1L;

    private EstimatorLocalResource() {
    }

    /**
     * Fetches EstimatorService from the Container and maps the looked-up estimator to its version,
     * falling back to INVALID_VERSION when the Optional is empty.
     */
    private static long getCurrentVersionOfEstimator(String estimatorId) {
        return Container.getInstance().getComponentByClass(EstimatorService.class)
            .getEstimator(estimatorId)
            .map(Estimator::getVersion)
            .orElse(INVALID_VERSION);
    }

    private static EstimatorDataServiceImpl getEstimatorDataServiceImpl() {
        return Container.getInstance().getComponentByClass(EstimatorDataServiceImpl.class);
    }

    private static void loadAssetResource(AssetManager assetManager, String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            Logger.warn(TAG, "resourceName should not be null.");
            return;
        }

        String[] filenames = FileUtil.listAssetFileNames(assetManager, PathUtil.getAssetResourcePath(resourceName));
        if (filenames == null || filenames.length != CONFIG_NUM) {
            Logger.warn(TAG, "filename of estimate config is invalid.");
            return;
        }

        String filename = filenames[0];
        // Only the single listed name is checked; for example "model.config" passes and
        // "model.json" is skipped.
        if (!filename.endsWith(CONFIG_SUFFIX)) {
            Logger.warn(TAG, "config name is invalid.");
            return;
        }

        final String resourceFilePath = PathUtil.getAssetResourceFilePath(resourceName, filename);
        String jsonStr = CommonUtil.getFileContentOfAsset(assetManager, resourceFilePath);
        if (TextUtils.isEmpty(jsonStr)) {
            Logger.warn(TAG, "read estimator config failed.");
            return;
        }

        Optional<EstimatorConfig> restimatorConfigOpt = JsonUtils.jsonToBean(jsonStr, EstimatorConfig.class);
        if (!restimatorConfigOpt.isPresent()) {
            Logger.warn(TAG, "restimatorConfigOpt is empty.");
            return;
        }

        EstimatorConfig estimatorConfig = restimatorConfigOpt.get();
        if (!estimatorConfig.verifyConfig()) {
            Logger.warn(TAG, "estimator config file is invalid.");
            return;
        }

        try {
            long currentVersion = getCurrentVersionOfEstimator(estimatorConfig.getEstimatorId());
            // Installs when the estimator is absent or older. If the installed version is 3 and
            // the bundled one is 5, it updates and 5 is passed on; if both are 5, nothing is
            // written and 5 is still passed on.
            if (currentVersion == INVALID_VERSION || currentVersion < estimatorConfig.getVersion()) {
                Container.getInstance().getComponentByClass(EstimatorService.class).createOrUpdateEstimator(estimatorConfig);
                // Records the installed version under the resource id in the
                // "EstimatorResourceInfo" preferences.
                SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(), SP_NAME,
                    estimatorConfig.getResourceId(), estimatorConfig.getVersion());
                currentVersion = estimatorConfig.getVersion();
            }
            // Runs whether or not an update happened, so registration info is refreshed on every
            // start.
            refreshRegisterInfoForRestart(estimatorConfig, currentVersion);
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(TAG, SensitiveUtil.getMessage(e));
        }
    }

    public static void loadAssetResources() {
        Logger.info(TAG, "loadAssetResources");

        String rootPath = PathUtil.getAssetRootPath();
        AssetManager assetManager = HwRecSysApp.getInstance().getAssets();
        String[] resourceNames = FileUtil.listAssetFileNames(assetManager, rootPath);
        if (resourceNames == null || resourceNames.length == 0) {
            Logger.warn(TAG, "resource names is empty.");
            return;
        }

        for (String resourceName : resourceNames) {
            loadAssetResource(assetManager, resourceName);
        }
    }

    private static void refreshRegisterInfoForRestart(EstimatorConfig estimatorConfig, long version) {
        // The resource id is preferred as the registration key, and the estimator id is used when
        // the resource id is empty.
        String estimatorId = estimatorConfig.getResourceId();
        if (TextUtils.isEmpty(estimatorId)) {
            estimatorId = estimatorConfig.getEstimatorId();
        }

        // INVALID_VERSION is replaced by the config's own version; the result is narrowed to int
        // for the data service.
        long tmpVersion = version == INVALID_VERSION ? estimatorConfig.getVersion() : version;

        getEstimatorDataServiceImpl().refreshRegisterInfo(estimatorId, (int) tmpVersion);
    }
}
