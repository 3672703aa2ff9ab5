/*
 * Loads the asset file config/decisionEngine.config into memory, then runs a subclass registration
 * step. initialize calls loadConfig and then registerToIds, and registration runs even when
 * loading stops early. loadConfig applies the parsed settings only if they parse, validate, and
 * carry a version above the one recorded for that resourceId. After applying them, it records the
 * new version.
 */
package com.huawei.decision.resource;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.bean.DecisionEngineConfig;
import com.huawei.decision.resource.local.DataEntityAs;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;

import java.util.Optional;

/**
 * 资源管理类基类
 */
public abstract class BaseDecisionEngineResMgr {
    private static final String TAG = "BaseDecisionEngineResMgr";

    private static final String CONFIG_FILE = "config/decisionEngine.config";

    /**
     * 解析资源文件并更新内存
     */
    private void loadConfig() {
        Optional<DecisionEngineConfig> modelConfigOptional = JsonUtils.jsonToBean(
            CommonUtil.getFileContentOfAsset(CONFIG_FILE), DecisionEngineConfig.class);
        if (!modelConfigOptional.isPresent()) {
            Logger.warn(TAG, "parse decisionEngine config file failed.");
            return;
        }
        DecisionEngineConfig decisionEngineConfig = modelConfigOptional.get();
        // Any parse, validation, or version failure leaves both the in-memory settings and the
        // recorded version untouched.
        if (!decisionEngineConfig.isValid() || !isNewerVersion(decisionEngineConfig)) {
            return;
        }

        //更新内存
        DataEntityAs.setSoftbusEnable(decisionEngineConfig.getData().getSoftbusEnable());
        // The version is recorded only after both settings are applied, so a rejected file never
        // advances it.
        DataEntityAs.setImportAllowList(decisionEngineConfig.getData().getImportAllowList());

        //更新资源版本
        DecisionEngineResourceAs.setResourceVersion(decisionEngineConfig.getResourceId(),
                decisionEngineConfig.getVersionNumber());
    }

    /**
     * 判断资源是否为新版本
     *
     * @param config 资源文件
     * @return 是否为新版本
     */
    public static boolean isNewerVersion(DecisionEngineConfig config) {
        ConfigVerifyUtils.checkNull(config, "DecisionEngineConfig is null");
        int newVersion = config.getVersionNumber();
        // -1 is what getVersionNumber returns for an unparseable version, so such a file is never
        // treated as newer.
        if (newVersion == -1) {
            Logger.info(TAG, "resource version is invalid.");
            return false;
        }
        int currentVersion = DecisionEngineResourceAs.getResourceVersion(config.getResourceId());
        // Strictly greater: with version 3 recorded, "4" is newer but "3" is not.
        return newVersion > currentVersion;
    }

    /**
     * 初始化方法
     */
    public void initialize() {
        // This order matters: the config is loaded before registration so that registerToIds sees
        // the settings.
        loadConfig();
        registerToIds();
    }

    /**
     * 注册到IDS
     */
    abstract void registerToIds();
}
