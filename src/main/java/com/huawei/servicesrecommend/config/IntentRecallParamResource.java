/*
 * Plugs the ds_intent_recall_rule_config.json resource into the IdsBaseResource update flow. A
 * delivered version is accepted only when it is higher than the one stored for this resourceId;
 * updateResourceFile then reads the JSON from the given directory, parses it into
 * IntentRecallParamConfig and lets it verify and save its param. Only when that succeeds are the
 * stored versions refreshed and routine data synced.
 */
package com.huawei.servicesrecommend.config;

import android.text.TextUtils;

import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.servicesrecommend.up.RoutineDataHelper;

import java.io.File;
import java.util.Optional;

/**
 * IntentRecallParamResource
 */
public class IntentRecallParamResource extends IdsBaseResource {
    private static final String TAG = "IntentRecallParamResource";
    private final String resourceId;

    /**
     * resourceId is kept so getLocalVersion can look up the stored version under the same key.
     */
    public IntentRecallParamResource(String resourceId, int resourceVersion) {
        super(resourceId, resourceVersion);
        this.resourceId = resourceId;
    }

    /**
     * filePath is treated as a directory; the fixed file name is appended with the platform
     * separator before reading and parsing.
     */
    private Optional<IntentRecallParamConfig> getIntentRecallParamConfig(String filePath) {
        Logger.debug(TAG, "update resource %s", "ds_intent_recall_rule_config.json");
        return JsonUtils.jsonToBean(CommonUtil.getFileContentByPath(filePath + File.separator +
            "ds_intent_recall_rule_config.json"), IntentRecallParamConfig.class);
    }

    /**
     * Copies the version registered under the fixed key into both DecisionEngineResourceAs and
     * IdsRefreshIntentRecallResHelper, so the two stores agree after an update.
     */
    private void refreshVersion() {
        int resVersion = CommonResourceRegisterUtil.getRegisteredVersion("ds_intent_recall_rule_config");
        DecisionEngineResourceAs.setResourceVersion("ds_intent_recall_rule_config", resVersion);
        IdsRefreshIntentRecallResHelper.refreshRegisterVersion("ds_intent_recall_rule_config", resVersion);
    }

    @Override
    public int getLocalVersion() {
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    @Override
    public boolean isSatisfyVersion(int version) {
        // Strictly greater: with a local version of 3, version 4 is accepted and 3 is rejected.
        return version > getLocalVersion();
    }

    @Override
    public boolean updateResourceFile(String fullFilePath) {
        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.warn(TAG, "%s fullFilePath is empty", "ds_intent_recall_rule_config.json");
            return false;
        }
        Optional<IntentRecallParamConfig> config = getIntentRecallParamConfig(fullFilePath);
        // The version is refreshed only after the params were saved, so a file that fails to parse
        // or verify leaves the local version unchanged and the same version can still be accepted
        // on a later delivery.
        if (config.isPresent() && config.get().refreshRecallParam()) {
            refreshVersion();
            Logger.info(TAG, "%s is updated", "ds_intent_recall_rule_config.json");
            // 资源刷新后同步路由数据
            RoutineDataHelper.syncRoutineData();
            return true;
        }
        Logger.info(TAG, "%s is empty or invalid", "ds_intent_recall_rule_config.json");
        return false;
    }
}
