/*
 * Registers the intent recall rule resource with the IDS channel under the RECSYS domain and
 * updates its registered version. Each registration is bound to an IntentRecallParamResource
 * carrying the RecommendServices id. Before registering, the locally stored resource version is
 * raised to at least 1000. A refresh passes a given resource id and version through after checking
 * both.
 */
package com.huawei.servicesrecommend.config;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.idschannel.DsResourceRegisterUtil;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.servicesrecommend.RecommendServices;

/**
 * className: IdsRefreshIntentRecallResHelper
 * description: IdsRefreshIntentRecallResHelper 刷新意图召回配置
 */
public class IdsRefreshIntentRecallResHelper {

    private static final String DOMAIN = "RECSYS";
    private static final String TAG = "IdsRefreshIntentRecallResHelper";

    /**
     * 更新注册版本
     */
    public static void refreshRegisterVersion(String resourceId, int version) {
        Logger.info(TAG, "refreshRegisterInfo: update resourceId:%s version:%s ", resourceId, version);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resource id is empty");
            return;
        }
        // Only -1 is rejected, and any other value, even another negative one, is passed on.
        if (version == -1) {
            Logger.warn(TAG, "resource version is invalid");
            return;
        }
        DsResourceRegisterUtil.refreshRegisterVersion(DOMAIN, resourceId, version,
                new IntentRecallParamResource(resourceId, RecommendServices.getInstance().getId()));
    }

    public static void registerResourceToIds() {
        registerResourceToIds(
                new IntentRecallParamResource(
                        "ds_intent_recall_rule_config",
                        RecommendServices.getInstance().getId()));
    }

    /**
     * Synchronized on the class so that concurrent registrations cannot interleave the version
     * read, the raise and the register call.
     */
    private synchronized static void registerResourceToIds(IdsBaseResource baseResource) {
        int version =
                DecisionEngineResourceAs.getResourceVersion("ds_intent_recall_rule_config");
        // Example: a stored version of 3 is saved as 1000 and registered as 1000, which
        // ConfigModule still treats as preset; a stored 1200 is kept unchanged.
        if (version < 1000) {
            DecisionEngineResourceAs.setResourceVersion(
                    "ds_intent_recall_rule_config", 1000);
            version = 1000;
        }

        DsResourceRegisterUtil.registerResource(DOMAIN, "ds_intent_recall_rule_config",
                version, true, baseResource);
    }
}
