package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.BaseDecisionEngineResMgr;
import com.huawei.decision.resource.bean.DecisionEngineConfig;
import com.huawei.decision.resource.local.DataEntityAs;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;

import java.io.File;
import java.util.Optional;

/**
 * this class only use for decision engine source, not for business source
 *
 */

public class DecisionEngineResource extends IdsBaseResource {
    private static final String LOG_TAG = "DecisionEngineResource";
    private static final String CONFIG_FILE_NAME = "decisionEngine.config";
    private String resourceId;

    /**
     * constructor of DecisionEngineResource
     *
     * @param resourceId unique resource id
     * @param resourceVersion source version in int type
     */
    public DecisionEngineResource(String resourceId, int resourceVersion) {
        super(resourceId, resourceVersion);
        this.resourceId = resourceId;
    }

    /**
     * Verifies before writing anything, so a config failing isValid leaves the softbus flag,
     * allow list and stored version untouched.
     */
    private boolean applyConfig(DecisionEngineConfig config) {
        if (!config.isValid()) {
            Logger.info(LOG_TAG, "resourceConfig is invalid.");
            return false;
        }
        Logger.debug(LOG_TAG, "doUpdatedDecisionRes: idsVersion:%s", config.getVersionNumber());
        DataEntityAs.setSoftbusEnable(config.getData().getSoftbusEnable());
        DataEntityAs.setImportAllowList(config.getData().getImportAllowList());
        // The version is saved last, after the data fields, so getLocalVersion only advances once
        // the settings it describes are written.
        DecisionEngineResourceAs.setResourceVersion(config.getResourceId(), config.getVersionNumber());
        return true;
    }

    private boolean registerRefreshInfo(String resourceID, int resourceVersion) {
        Logger.info(LOG_TAG, "refreshRegisterInfo: update resourceId:%s version:%s ",
            resourceID, resourceVersion);
        if (TextUtils.isEmpty(resourceID)) {
            Logger.warn(LOG_TAG, "resource id is empty");
            return false;
        }
        // A version of -1 is rejected here before the service creates a resource instance for
        // re-registration.
        if (resourceVersion == -1) {
            Logger.warn(LOG_TAG, "resource version is invalid");
            return false;
        }
        return DecisionEngineResourceService.getInstance()
            .refreshRegisterVersion(resourceID, resourceVersion);
    }

    /**
     * Returns true only if the file is non-empty, parses, passes checkConfig and applyConfig; any
     * earlier failure leaves updateResult false.
     */
    private boolean updateFromConfigFile(String fullFilePath) {
        String decisionRules = CommonUtil.getFileContentByPath(fullFilePath);
        boolean updateResult = false;
        if (!TextUtils.isEmpty(decisionRules)) {
            Optional<DecisionEngineConfig> configOptional = JsonUtils.jsonToBean(decisionRules,
                DecisionEngineConfig.class);
            if (!configOptional.isPresent()) {
                updateResult = false;
                Logger.warn(LOG_TAG, "parse decisionEngine config file failed.");
            } else {
                DecisionEngineConfig desCfg = configOptional.get();
                if (BaseDecisionEngineResMgr.isNewerVersion(desCfg)) {
                    updateResult = applyConfig(desCfg);
                    // Runs whenever checkConfig passes, even if applyConfig rejected the config,
                    // and its result does not affect the returned value.
                    registerRefreshInfo(desCfg.getResourceId(), desCfg.getVersionNumber());
                }
            }
        }
        Logger.info(LOG_TAG, "update decisionEngine result:%b", updateResult);
        return updateResult;
    }

    private boolean doUpdateResourceFile(String fullFilePath) {
        Logger.debug(LOG_TAG, "insert decisionEngine doUpdateResourceFile");
        // The config file is expected directly inside the delivered resource directory, e.g.
        // "<dir>/decisionEngine.config".
        String fullFileName = fullFilePath + File.separator + CONFIG_FILE_NAME;
        return updateFromConfigFile(fullFileName);
    }

    @Override
    public int getLocalVersion() {
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    /**
     * check if current version is satisfy resource
     *
     * @param version int type resource version
     * @return true if resource version is newer than the local version
     */
    @Override
    public boolean isSatisfyVersion(int version) {
        return (version > getLocalVersion());
    }

    /**
     * receive resource when resource update
     *
     * @param fullFilePath resource local path
     * @return boolean type, successful is true, else false
     */
    @Override
    public boolean updateResourceFile(String fullFilePath) {
        // Null or empty path fails early, before any file access.
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(LOG_TAG, "decision engine resource fullFilePath is empty");
            return false;
        }
        return doUpdateResourceFile(fullFilePath);
    }
}
