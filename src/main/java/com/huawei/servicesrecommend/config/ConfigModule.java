/*
 * Supplies the intent recall parameter list from one shared instance and keeps it in memory after
 * the first load. The stored resource version picks the source. At 1000 or below, the preset asset
 * JSON is parsed. Above 1000, all rows in IntentRecallParamCache are used. A downloaded list can
 * replace the held one through the setter, and later reads return that list.
 */
package com.huawei.servicesrecommend.config;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.servicesrecommend.data.IntentRecallParamBean;
import com.huawei.servicesrecommend.database.IntentRecallParamCache;

import java.io.File;
import java.util.List;
import java.util.Optional;

public class ConfigModule {

    private static final String TAG = "ConfigModule";
    private static final String SERVICES_RECOMMEND_CONFIG = "intentServicesRecParam";

    private List<IntentRecallParamBean> intentRecallParamBeans;

    public static ConfigModule getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Optional<IntentRecallParam> getIntentRecallParam() {
        // Example: version 1000 reads the asset, while version 1001 returns empty so the caller
        // falls back to the cache.
        int version =
                DecisionEngineResourceAs.getResourceVersion("ds_intent_recall_rule_config");
        // versions above the preset one come from a download and are read from the cache instead
        if (version > 1000) {
            Logger.info(TAG, "load downloaded %s, version is %d",
                    "ds_intent_recall_rule_config.json", version);
            return Optional.empty();
        }
        Logger.info(TAG, "load preset %s", "ds_intent_recall_rule_config.json");
        String json = CommonUtil.getFileContentOfAsset(SERVICES_RECOMMEND_CONFIG + File.separator
                + "ds_intent_recall_rule_config.json");
        // This is also empty when the JSON does not map to the config or the config holds no
        // parameter, which sends the caller to the cache as well.
        return JsonUtils.jsonToBean(json, IntentRecallParamConfig.class)
                .flatMap(IntentRecallParamConfig::getIntentRecallParamOpt);
    }

    /**
     * Get the intent recall parameters
     *
     * @return List of intentRecallParamBeans
     */
    public List<IntentRecallParamBean> getIntentRecallParamBeans() {
        // Once a list is held, including an empty one from the cache, it is returned without
        // checking the version again; only the setter changes it.
        if (intentRecallParamBeans != null) {
            return intentRecallParamBeans;
        }
        // The result is assigned before it is returned, so later calls skip the asset and cache
        // reads.
        return intentRecallParamBeans = getIntentRecallParam()
                .map(IntentRecallParam::convertParamToBean)
                .orElseGet(() -> ComponentAware.getComponent(IntentRecallParamCache.class).queryAll());
    }

    /**
     * Set the downloaded intent recall parameters
     */
    public void setIntentRecallParamBeans(List<IntentRecallParamBean> intentRecallParamBeans) {
        Logger.info(TAG, "set downloaded intentRecallParamBeans");
        this.intentRecallParamBeans = intentRecallParamBeans;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, using JVM class
     * initialisation.
     */
    private static class InstanceHolder {
        private static final ConfigModule INSTANCE = new ConfigModule();
    }
}
