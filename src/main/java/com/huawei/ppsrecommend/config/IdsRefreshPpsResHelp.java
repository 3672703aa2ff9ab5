/*
 * Registers the ppsAdsConfig resource with the ids channel under the RECSYS domain, and reloads
 * the two tag-similarity tables from JSON files. Callers reach it through a single lazily created
 * instance. After a config update, PpsAdsConfigResource calls refreshPpsTagsSimilarityConfig and
 * then refreshRegisterVersion. The DecisionFlow entry registerResourceToIds compares the stored
 * local version with the version ids already holds, and from that chooses between a fresh
 * registration and an update.
 */
package com.huawei.ppsrecommend.config;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.idschannel.DsResourceRegisterUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.ppsrecommend.PpsRerank;
import com.huawei.ppsrecommend.data.PpsTagsSimilarityConfig;
import com.huawei.ppsrecommend.database.PpsTagsIntentSimilarityDao;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;
import com.huawei.ppsrecommend.hareportor.PpsRerankReporterManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * ppsrec 刷新资源帮助类
 */
@DecisionflowImportable
public class IdsRefreshPpsResHelp {
    /**
     * Version registered when no valid local config exists, the case where getLocalVersion reports
     * -1.
     */
    private static final int INIT_VERSION = 0;

    private static final String TAG = "IdsRefreshPpsResHelp";

    private static final String DOMAIN = "RECSYS";

    /**
     * 获取ppsRec资源刷新帮助类实例
     */
    public static IdsRefreshPpsResHelp getInstance() {
        return IdsRefreshPpsResHelp.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final IdsRefreshPpsResHelp instance = new IdsRefreshPpsResHelp();

        private InstanceHolder() {
        }
    }

    private boolean isResourceIdEmpty(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId should not be empty");
            return true;
        }
        return false;
    }

    /**
     * refresh pps ppTags Similarity Config.
     */
    public boolean refreshPpsTagsSimilarityConfig(String tagsSimilarityPath, String intentSimilarityPath) {
        // The two files are read and parsed independently, so a missing or malformed file does not
        // stop the other table from being refreshed.
        String ppsTagsSimilarityCfg = CommonUtil.getFileContentByPath(tagsSimilarityPath);
        String ppsTagsIntentSimilarityCfg = CommonUtil.getFileContentByPath(intentSimilarityPath);
        Optional<PpsTagsSimilarityConfig> ppsTagsSimilarity =
                JsonUtils.jsonToBean(ppsTagsSimilarityCfg, PpsTagsSimilarityConfig.class);
        Optional<Map<String, List<String>>> ppsTagsIntentSimilarity =
            JsonUtils.jsonToBean(ppsTagsIntentSimilarityCfg, new TypeToken<Map<String, List<String>>>() {
            }.getType());
        // A config that fails to parse yields an empty Optional and counts as 0, and the DAO
        // refresh for that table is skipped.
        long tagSimilarityNum = ppsTagsSimilarity.map(PpsTagsSimilarityDao::refreshTagsSimilarity).orElse(0L);
        long intentSimilarityNum =
            ppsTagsIntentSimilarity.map(PpsTagsIntentSimilarityDao::refreshTagsIntentSimilarity).orElse(0L);
        // The report is sent on every call, including when both values are 0.
        PpsRerankReporterManager.reportTags(System.currentTimeMillis(),
            tagSimilarityNum, intentSimilarityNum);
        // True when at least one DAO refresh returned a positive value: 0 and 12 gives true. 0 and
        // 0 gives false, and the caller then skips re-registering the version.
        return tagSimilarityNum > 0 || intentSimilarityNum > 0;
    }

    /**
     * 向ids注册资源和版本
     */
    public boolean refreshRegisterVersion(String ppsAdsConfigResName, int refreshVer) {
        // An empty resource name returns false before anything is sent to ids.
        if (isResourceIdEmpty(ppsAdsConfigResName)) {
            return false;
        }
        Logger.debug(TAG, "refreshRegisterVersion: resource %s, version %d register to ids.",
            ppsAdsConfigResName, refreshVer);
        // The new resource is bound to the PpsRerank id as its update channel, so later ids
        // updates reach a PpsAdsConfigResource.
        return DsResourceRegisterUtil.refreshRegisterVersion(DOMAIN,
            ppsAdsConfigResName, refreshVer,
            new PpsAdsConfigResource(ppsAdsConfigResName, PpsRerank.getInstance().getId()));
    }

    /***
     *  DecisionFlow自定义函数, 向ids注册ppsAdsConfig资源
     */
    @DecisionflowImportable
    public void registerResourceToIds() {
        registerResourceToIds(new PpsAdsConfigResource("ppsAdsConfig",
            PpsRerank.getInstance().getId()));
    }

    /**
     * Static and synchronized, so concurrent registrations serialize on the class lock and their
     * read-compare-register steps do not interleave.
     */
    private static synchronized void registerResourceToIds(IdsBaseResource ressource) {
        String resourceId = "ppsAdsConfig";
        int localVersion = PpsAdsConfig.getLocalVersion();
        // When nothing is stored, or the stored version is -1, a default config is saved so later
        // reads find a record, and INIT_VERSION is used for registration.
        if (localVersion < 0) {
            new PpsAdsConfig().savePpsAdsConfig();
            localVersion = INIT_VERSION;
        }
        // A value of -1 here means ids has no registration for this resource.
        int idsVersion = CommonResourceRegisterUtil.getRegisteredVersion(resourceId);
        Logger.info(TAG, "rec:%s register res to ids, currentVersion:%s, idsVersion:%s",
            resourceId, localVersion, idsVersion);
        // Example with local version 3: ids -1 registers at 3. Ids 5 with stored resources for the
        // id updates the resource instead. Ids 2, or ids 5 with no stored resources, registers
        // again at 3.
        if (idsVersion == -1) {
            DsResourceRegisterUtil.registerResource("RECSYS", resourceId, localVersion, false, ressource);
        } else if (idsVersion > localVersion && !IdsResourceHelper.queryResourcesByResId(resourceId).isEmpty()) {
            Logger.debug(TAG, "resource %s ids version satisfy and have resource.", resourceId);
            CommonResourceRegisterUtil.updateResource(resourceId, ressource);
        } else {
            DsResourceRegisterUtil.registerResource("RECSYS", resourceId, localVersion, false, ressource);
        }
    }
}
