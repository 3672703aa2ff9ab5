/*
 * Loads the POI rule configuration from a downloaded resource directory, checks its version
 * against the stored "poi_rules_config_version" value, and replaces the cached sub-rules and
 * subscribe parameters. updateResourceFile parses the JSON, rejects older versions and invalid
 * configs, then applyConfig saves the rules, re-registers the POI fence and records a refresh time
 * only when the version grew, and finally syncs the resource version through
 * DecisionBusinessResMgr. getLocalVersion reads the version stored under the resource id, while
 * the update check reads the separate key that saveRules writes.
 */
package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.bean.MaintainInfoBean;
import com.huawei.atom.database.MaintainInfoDao;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.atom.utils.MaintainType;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiRuleConfig;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.bean.PoiSubscribeParam;
import com.huawei.decision.database.PoiSubRulesInfoCache;
import com.huawei.decision.database.PoiSubscribeParamAs;
import com.huawei.decision.resource.DecisionBusinessResMgr;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.intelligence.utils.ComponentAware;

import java.io.File;
import java.util.Optional;

/**
 * definition of poi rule config resource.use for register resource id and evaluate resource
 * update policy
 *
 */

public class PoiRulesResource extends IdsBaseResource {
    private static final String LOG_TAG = "PoiRulesResource";
    private static final String CONFIG_FILE_NAME = "poi_rules_config.json";
    /**
     * Scene id handed to DecisionBusinessResMgr.reRegisterPoiFence when a newer rule version
     * triggers a fence refresh.
     */
    private static final String INTERNAL_SCENE_ID = "internalScenes_1683881120000";
    private String resourceId;

    /**
     * constructor to create poi rules config resource
     *
     * @param resourceId resource id
     * @param resourceVersion id resource version
     */
    public PoiRulesResource(String resourceId, int resourceVersion) {
        super(resourceId, resourceVersion);
        this.resourceId = resourceId;
    }

    /**
     * Records the rule version as the maintain value under "poiCommonFenceRefreshTime" with type
     * SPECIFIC_POINT; for example, version 12 is stored as the string "12".
     */
    private void storeRefreshTime(int newPoiRuleVersion) {
        MaintainInfoBean bean = MaintainInfoBean.create("poiCommonFenceRefreshTime",
            MaintainType.SPECIFIC_POINT.getValue(), String.valueOf(newPoiRuleVersion));
        MaintainInfoDao.store(bean);
    }

    private void applyConfig(PoiRuleConfig config, boolean refreshFenceFlag) {
        Logger.info(LOG_TAG, "update resource %s: version:%s", resourceId, config.parseVersionToInt());
        // Read before saveRules overwrites the stored subscribe parameter, so the fence
        // re-registration receives the previously stored value, or null when none was stored.
        PoiSubscribeParam subscribeParam = PoiSubscribeParamAs.getSubscribeParam().orElse(null);
        saveRules(config);
        if (refreshFenceFlag) {
            DecisionBusinessResMgr.reRegisterPoiFence(subscribeParam, INTERNAL_SCENE_ID,
                "refreshPoiCommonFenceEvent");
            storeRefreshTime(config.parseVersionToInt());
        } else {
            Logger.info(LOG_TAG, "no need refresh poi fence");
        }
        // Runs in both branches, so an equal-version reapply also syncs the resource version.
        DecisionBusinessResMgr.syncResourceVersion(resourceId);
    }

    /**
     * Everything is deleted before saving, so sub-rules missing from the new config do not
     * survive. The version key is written last, after the rules and subscribe parameter.
     */
    private void saveRules(PoiRuleConfig config) {
        ComponentAware.getComponent(PoiSubRulesInfoCache.class).deleteAll();
        for (PoiSubRuleBean subRule : config.getSubRules()) {
            ComponentAware.getComponent(PoiSubRulesInfoCache.class).saveRule(subRule);
        }
        PoiSubscribeParamAs.saveSubscribeParam(JsonUtils.beanToJson(config.getSubscribeParam()));
        DecisionEngineResourceAs.setResourceVersion("poi_rules_config_version", config.parseVersionToInt());
    }

    /**
     * get local version from database
     *
     * @return integer type resource version
     */
    @Override
    public int getLocalVersion() {
        // Keyed by the resource id, not by the "poi_rules_config_version" key that saveRules
        // updates.
        return DecisionEngineResourceAs.getResourceVersion(resourceId);
    }

    /**
     * check if current version is satisfy resource
     *
     * @param version int type resource version
     * @return whether the version is not older than the local version
     */
    @Override
    public boolean isSatisfyVersion(int version) {
        // An equal version counts as satisfying; for example, local 7 with offered 7 returns true.
        return (version >= getLocalVersion());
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
        Optional<PoiRuleConfig> poiRuleConfigOptional = JsonUtils.jsonToBean(
            CommonUtil.getFileContentByPath(fullFileName), PoiRuleConfig.class);
        if (!poiRuleConfigOptional.isPresent()) {
            Logger.warn(LOG_TAG, "parse poi_rules_config file failed.");
            return false;
        }
        PoiRuleConfig poiRuleConfig = poiRuleConfigOptional.get();
        // For example, with a stored version of 7, a file at 6 is rejected, a file at 7 is applied
        // without a fence refresh, and a file at 8 is applied with a refresh.
        int oldPoiRuleVersion = DecisionEngineResourceAs.getResourceVersion("poi_rules_config_version");
        int newPoiRuleVersion = poiRuleConfig.parseVersionToInt();
        if (newPoiRuleVersion < oldPoiRuleVersion) {
            Logger.info(LOG_TAG, "version not satisfy refresh condition");
            return false;
        }
        // Validation comes after the version check; an invalid config returns false before
        // anything stored is touched.
        if (!poiRuleConfig.isValid()) {
            Logger.info(LOG_TAG, "resourceConfig is invalid.");
            return false;
        }
        // the fence is only refreshed when the version actually grows
        applyConfig(poiRuleConfig, newPoiRuleVersion > oldPoiRuleVersion);
        return true;
    }
}
