/*
 * Seeds the local ads config and similarity tables from files bundled in the app assets under the
 * ppsAdsConfig folder. refreshPpsLocalRec first parses the bundled config. It stores it only when
 * no config is stored yet or the bundled version is strictly newer. It then either clears both
 * similarity tables when the switch is off, or loads the two bundled similarity files into their
 * DAOs. The file names match the ones PpsAdsConfigResource reads from an update directory.
 */
package com.huawei.ppsrecommend.config;

import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.ppsrecommend.data.PpsTagsSimilarityConfig;
import com.huawei.ppsrecommend.database.PpsTagsIntentSimilarityDao;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 刷新端侧推荐使用的相关资源
 */
@DecisionflowImportable
public class RefreshPpsLocalRec {
    private static final String TAG = "RefreshPpsLocalRec";

    private static final String PPS_ADS_CONFIG = "ppsAdsConfig";

    /**
     * The class has only static members, so no instances are created.
     */
    private RefreshPpsLocalRec() {
    }

    public static Optional<PpsAdsConfig> getPpsAdsConfig() {
        // Path relative to the assets root, e.g. ppsAdsConfig/ppsAds.config.
        String fileName = PPS_ADS_CONFIG + File.separator + "ppsAds.config";
        String configStr = CommonUtil.getFileContentOfAsset(fileName);
        return JsonUtils.jsonToBean(configStr, PpsAdsConfig.class);
    }

    private static Optional<Map<String, List<String>>> getPpsTagsIntentSimilarityConfig() {
        String fileName = PPS_ADS_CONFIG + File.separator + "ppsAdsTagsIntentSimilarity.json";
        String ppsTagsIntentSimilarityCfg = CommonUtil.getFileContentOfAsset(fileName);
        return JsonUtils.jsonToBean(ppsTagsIntentSimilarityCfg, new TypeToken<Map<String, List<String>>>() {
        }.getType());
    }

    private static Optional<PpsTagsSimilarityConfig> getPpsTagsSimilarityConfig() {
        String fileName = PPS_ADS_CONFIG + File.separator + "ppsAdsTagsSimilarity.json";
        String ppsTagsSimilarityCfg = CommonUtil.getFileContentOfAsset(fileName);
        return JsonUtils.jsonToBean(ppsTagsSimilarityCfg, PpsTagsSimilarityConfig.class);
    }

    /**
     * PPS本地式推荐结果更新主方法
     */
    @DecisionflowImportable
    public static void refreshPpsLocalRec() {
        Optional<PpsAdsConfig> localAdConfig = getPpsAdsConfig();
        if (!localAdConfig.isPresent()) {
            Logger.warn(TAG, "parse local pps ads config file failed.");
            return;
        }
        PpsAdsConfig assetsAdConfig = localAdConfig.get();
        Optional<PpsAdsConfig> ppsAdsConfig = PpsAdsConfig.queryPpsAdsConfig();
        // With nothing stored, the version check is skipped and the bundled config is taken. With
        // a stored version of 4, a bundled version 4 stops here and 5 proceeds.
        if (ppsAdsConfig.isPresent() && !assetsAdConfig.isSatisfyVersion(ppsAdsConfig.get().getVersion())) {
            Logger.info(TAG, "local version not satisfy refresh condition");
            return;
        }
        // 如果广告开关为off，清空历史数据，不接收新的数据
        assetsAdConfig.savePpsAdsConfig();

        if (assetsAdConfig.isSwitchOff()) {
            PpsTagsSimilarityDao.deleteAllIfMainProcess();
            PpsTagsIntentSimilarityDao.deleteAllIfMainProcess();
            Logger.info(TAG, "ad switch off, PpsLocalRec clear");
            return;
        }
        Optional<PpsTagsSimilarityConfig> ppsTagsSimilarityConfig = getPpsTagsSimilarityConfig();
        Optional<Map<String, List<String>>> ppsTagsIntentSimilarity = getPpsTagsIntentSimilarityConfig();
        // Both files must parse; if either fails, neither table is refreshed, but the config saved
        // above stays stored.
        if (!ppsTagsSimilarityConfig.isPresent() || !ppsTagsIntentSimilarity.isPresent()) {
            Logger.error(TAG, "parse local similarity config failed");
            return;
        }
        // map is used only for its side effect: the DAO results are discarded and no report is
        // sent.
        ppsTagsSimilarityConfig.map(PpsTagsSimilarityDao::refreshTagsSimilarity);
        ppsTagsIntentSimilarity.map(PpsTagsIntentSimilarityDao::refreshTagsIntentSimilarity);
    }
}
