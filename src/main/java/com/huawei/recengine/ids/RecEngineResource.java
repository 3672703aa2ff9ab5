/*
 * Groups five JSON configs under one IDS resource keyed by resourcePath. loadAllConfigs registers
 * each config's relative path and bean class with ResourceUpdateManager. updateResourceFile
 * resolves the same relative paths under a download directory and updates the four dependent
 * configs first. The main rec-engine config is updated only after all four succeed. The local
 * version is read from DecisionEngineResourceAs under resourcePath.
 */
package com.huawei.recengine.ids;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.ResourceUpdateManager;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.recengine.data.LabelToIntentConfig;
import com.huawei.recengine.ids.bean.EntityStrategyConfigBean;
import com.huawei.recengine.ids.bean.RecRegineConfigBean;
import com.huawei.recengine.ids.bean.SceneEnterConfigBean;
import com.huawei.recengine.ids.bean.ServiceIntentConfigBean;

import java.io.File;

/**
 * RecEngineResource.
 */
public class RecEngineResource extends IdsBaseResource {
    private static final String TAG = "RecEngineResource";
    /**
     * These paths are relative and are joined both to resourcePath for initialization and to the
     * download directory for updates. Changing one affects both.
     */
    private static final String REC_ENGINE_CONFIG_PATH = "rec_engine_config.json";
    private static final String SCENE_ENTER_CONFIG_PATH = "sceneEnterConfig/scene_enter_config.json";
    private static final String LABEL_INTENT_CONFIG_PATH = "labelIntentConfig/labelToIntent.json";
    private static final String SERVICE_INTENT_CONFIG_PATH = "intentConfig/serviceToIntent.json";
    private static final String ENTITY_STRATEGY_CONFIG_PATH = "entityStrategyConfig/intentToEntityStrategy.json";

    private String resourcePath;

    public RecEngineResource(String resourcePath, int preloadVersion) {
        super(resourcePath, preloadVersion);
        this.resourcePath = resourcePath;
    }

    /**
     * Each initialize call pairs a relative path with the bean class it is parsed into. The order
     * here differs from the order used in updateResourceFile.
     */
    public void loadAllConfigs() {
        /* init each config */
        ResourceUpdateManager.initialize(this.resourcePath, SCENE_ENTER_CONFIG_PATH, SceneEnterConfigBean.class);
        ResourceUpdateManager.initialize(this.resourcePath, REC_ENGINE_CONFIG_PATH, RecRegineConfigBean.class);
        ResourceUpdateManager.initialize(this.resourcePath, LABEL_INTENT_CONFIG_PATH, LabelToIntentConfig.class);
        ResourceUpdateManager.initialize(this.resourcePath, SERVICE_INTENT_CONFIG_PATH, ServiceIntentConfigBean.class);
        ResourceUpdateManager.initialize(this.resourcePath, ENTITY_STRATEGY_CONFIG_PATH,
                EntityStrategyConfigBean.class);
    }

    @Override
    public int getLocalVersion() {
        // The version is keyed by the resourcePath string itself, so two resources with the same
        // path share one version entry.
        return DecisionEngineResourceAs.getResourceVersion(this.resourcePath);
    }

    @Override
    public boolean isSatisfyVersion(int localResourceAsVersion) {
        // This compares the argument with the version read above: with local 4, an argument of 4
        // or more gives true and 3 gives false.
        return localResourceAsVersion >= getLocalVersion();
    }

    @Override
    public boolean updateResourceFile(String fullFilePath) {
        // A null or empty path returns false before any config is touched.
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(TAG, "decision business resource fullFilePath is empty");
            return false;
        }
        // For example, "/dl" becomes "/dl" + separator + "rec_engine_config.json", and similarly
        // for the nested paths below.
        String recEngineConfigFullPath = fullFilePath + File.separator + REC_ENGINE_CONFIG_PATH;
        String sceneConfigFullPath = fullFilePath + File.separator + SCENE_ENTER_CONFIG_PATH;
        String labelIntentConfigFullPath = fullFilePath + File.separator + LABEL_INTENT_CONFIG_PATH;
        String serviceConfigFullPath = fullFilePath + File.separator + SERVICE_INTENT_CONFIG_PATH;
        String intentConfigFullPath = fullFilePath + File.separator + ENTITY_STRATEGY_CONFIG_PATH;
        // All four updates are run and stored in separate variables, so a failure in one does not
        // stop the later ones from being attempted.
        boolean sceneConfigSuccess =
                ResourceUpdateManager.update(this.resourcePath, sceneConfigFullPath, SceneEnterConfigBean.class);
        boolean labelIntentConfigSuccess =
                ResourceUpdateManager.update(this.resourcePath, labelIntentConfigFullPath, LabelToIntentConfig.class);
        boolean serviceConfigSuccess =
                ResourceUpdateManager.update(this.resourcePath, serviceConfigFullPath, ServiceIntentConfigBean.class);
        boolean intentConfigSuccess =
                ResourceUpdateManager.update(this.resourcePath, intentConfigFullPath, EntityStrategyConfigBean.class);
        // If any dependent update fails, the rec-engine config is left unchanged and the whole
        // update reports false, even though the successful ones have already been applied.
        if (!(sceneConfigSuccess && labelIntentConfigSuccess && serviceConfigSuccess && intentConfigSuccess)) {
            return false;
        }
        // The rec-engine config is updated last, and its result becomes the method's result.
        return ResourceUpdateManager.update(this.resourcePath, recEngineConfigFullPath, RecRegineConfigBean.class);
    }
}
