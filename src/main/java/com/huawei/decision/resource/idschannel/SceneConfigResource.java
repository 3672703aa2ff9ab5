/*
 * Replaces the stored scene configurations from "ds_scenes_config.json" in a downloaded resource
 * directory when the file's version is strictly newer than the stored one. updateResourceFile
 * parses the JSON, compares versions, verifies the config, then applyConfig rewrites
 * SceneConfigsDao, sends a "sceneConfigUpdateEvent" through Executor so fences are refreshed, and
 * syncs the version through DecisionBusinessResMgr. Unlike PoiRulesResource, an equal version is
 * rejected here, and the fence event is sent on every applied update.
 */
package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.data.SceneConfigsBean;
import com.huawei.atom.database.SceneConfigsDao;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.resource.DecisionBusinessResMgr;
import com.huawei.decision.resource.bean.SceneConfig;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * definition of scene config resource.use for register resource id and evaluate resource
 * update policy
 *
 */

public class SceneConfigResource extends IdsBaseResource {
    private static final String LOG_TAG = "SceneConfigResource";
    private static final String CONFIG_FILE_NAME = "ds_scenes_config.json";
    private String resourceId;

    /**
     * constructor to create scene config resource
     *
     * @param resourceId resource id
     * @param resourceVersion id resource version
     */
    public SceneConfigResource(String resourceId, int resourceVersion) {
        super(resourceId, resourceVersion);
        this.resourceId = resourceId;
    }

    private void notifyFenceRefresh() {
        Logger.info(LOG_TAG, "start sent event to refresh fence");
        // Capacity 1 because the event carries a single "category" entry.
        Map<String, Object> map = new HashMap<>(1);
        map.put("category", "sceneConfigUpdateEvent");
        // The event is dispatched through DecisionflowDistributor, so fence handling runs wherever
        // Executor routes it rather than inline in this method.
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(map, null)));
    }

    /**
     * The order matters: scenes are replaced before the refresh event is sent, so handlers of that
     * event read the new rows.
     */
    private void applyConfig(SceneConfig sceneConfig) {
        Logger.info(LOG_TAG, "update resource %s: version:%s", resourceId, sceneConfig.getVersion());
        replaceScenes(sceneConfig);
        notifyFenceRefresh();
        DecisionBusinessResMgr.syncResourceVersion(this.resourceId);
    }

    /**
     * Synchronized on this instance, so two calls on the same object cannot interleave their
     * delete and insert steps.
     */
    private synchronized void replaceScenes(SceneConfig sceneConfig) {
        // Clearing first means scenes absent from the new config are removed rather than left
        // beside the new ones.
        SceneConfigsDao.deleteAll();
        for (SceneConfigsBean sceneConfigsBean : sceneConfig.getScenes()) {
            SceneConfigsDao.insertOrUpdate(sceneConfigsBean);
        }
    }

    /**
     * get local version from database
     *
     * @return integer type resource version
     */
    @Override
    public int getLocalVersion() {
        // Reads the version stored under this resource id, the same key that updateResourceFile
        // compares against.
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    /**
     * check if current version is satisfy resource
     *
     * @param version int type resource version
     * @return whether the version is newer than the local version
     */
    @Override
    public boolean isSatisfyVersion(int version) {
        // Strictly newer only; for example, local 5 with offered 5 returns false.
        return (version > getLocalVersion());
    }

    /**
     * receive resource when resource update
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
        String fullFileName = fullFilePath + File.separator + CONFIG_FILE_NAME;
        Optional<SceneConfig> sceneConfigOptional = JsonUtils.jsonToBean(
            CommonUtil.getFileContentByPath(fullFileName), SceneConfig.class);
        if (!sceneConfigOptional.isPresent()) {
            Logger.warn(LOG_TAG, "parse ds_scenes_config file failed.");
            return false;
        }
        SceneConfig sceneConfig = sceneConfigOptional.get();
        // For example, with a stored version of 4, a file at 4 is rejected and a file at 5
        // proceeds to verification.
        int oldSceneConfigVersion = DecisionEngineResourceAs.getResourceVersion(this.resourceId);
        int newSceneConfigVersion = sceneConfig.getVersion();
        if (newSceneConfigVersion <= oldSceneConfigVersion) {
            Logger.warn(LOG_TAG, "version not satisfy refresh condition");
            return false;
        }
        // Verification runs only after the version check, and a failure returns before any scene
        // rows are deleted.
        if (!sceneConfig.verifyConfig()) {
            Logger.warn(LOG_TAG, "sceneConfig is invalid.");
            return false;
        }
        applyConfig(sceneConfig);
        return true;
    }
}
