/*
 * Acts as the ids channel resource for ppsAdsConfig. When ids delivers an update directory,
 * updateResourceFile parses ppsAds.config from it. The config is accepted only if it verifies and
 * its version is newer than the stored one; it is then applied to the running module and stored.
 * An accepted config with the switch off clears both similarity tables. Otherwise the similarity
 * JSON files from the same directory are loaded through IdsRefreshPpsResHelp, and the new version
 * is re-registered with ids only when that load succeeds.
 */
package com.huawei.ppsrecommend.config;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.ppsrecommend.PpsRerank;
import com.huawei.ppsrecommend.database.PpsTagsIntentSimilarityDao;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;
import com.huawei.ppsrecommend.hareportor.PpsRerankReporterManager;

import java.io.File;
import java.util.Optional;

/**
 * PpsConfig业务资源
 */
public class PpsAdsConfigResource extends IdsBaseResource {
    private static final String TAG = "PpsAdsConfigResource";

    /**
     * Same value that the base class receives as itemId, used here when re-registering the
     * version.
     */
    private String resourceId;

    /**
     * 构造函数
     *
     * @param itemId     资源id
     * @param updateChid 更新通道标识
     */
    public PpsAdsConfigResource(String itemId, int updateChid) {
        super(itemId, updateChid);
        this.resourceId = itemId;
    }

    /**
     * 应用adsConfig配置，并将配置入库
     */
    private void applyConfig(PpsAdsConfig ppsAdsConfig) {
        // The instanceof check guards the cast before the config is pushed into the running
        // module. The save happens either way.
        Component component = PpsRerank.getInstance();
        if (component instanceof PpsRerank) {
            ((PpsRerank) component).getModule().setConfig(ppsAdsConfig);
        }
        ppsAdsConfig.savePpsAdsConfig();
    }

    /**
     * 更新资源文件
     *
     * @param extendedConfigs 资源文件所在目录
     * @return 是否更新成功
     */
    public boolean doUpdateResourceFile(String extendedConfigs) {
        Logger.debug(TAG, "do update pps ads config");
        String filepath = extendedConfigs + File.separator + "ppsAds.config";
        String ppsAdsConfigStr = CommonUtil.getFileContentByPath(filepath);
        Optional<PpsAdsConfig> ppsAdsConfig = JsonUtils.jsonToBean(ppsAdsConfigStr, PpsAdsConfig.class);
        if (!ppsAdsConfig.isPresent()) {
            Logger.warn(TAG, "parse pps ads config file failed.");
            // Failed attempts are reported with zero counts.
            PpsRerankReporterManager.reportTags(System.currentTimeMillis(),
                0, 0);
            return false;
        }
        PpsAdsConfig config = ppsAdsConfig.get();
        // version not satisfy return
        if (!config.verifyConfig() || !config.isSatisfyVersion()) {
            Logger.info(TAG, "version not satisfy refresh condition");
            PpsRerankReporterManager.reportTags(System.currentTimeMillis(),
                0, 0);
            return false;
        }
        // The config is stored before the switch check, so an off switch is persisted and
        // isLocalSwitchOff sees it. The config also stays stored if the similarity load below
        // fails.
        applyConfig(config);
        // switch off, clear similarities.
        if (config.isSwitchOff()) {
            PpsTagsSimilarityDao.deleteAllIfMainProcess();
            PpsTagsIntentSimilarityDao.deleteAllIfMainProcess();
            Logger.info(TAG, "accept adSwitch off, turn off pps rerank, delete pps database");
            // The off path returns success without sending a tag report and without re-registering
            // the version.
            return true;
        }
        boolean res = IdsRefreshPpsResHelp.getInstance().refreshPpsTagsSimilarityConfig(
            extendedConfigs + File.separator + "ppsAdsTagsSimilarity.json",
            extendedConfigs + File.separator + "ppsAdsTagsIntentSimilarity.json");
        if (res) {
            IdsRefreshPpsResHelp.getInstance().refreshRegisterVersion(resourceId, config.getVersion());
            Logger.info(TAG, "refreshRegisterInfo: update resourceId:%s version:%s ",
                resourceId, config.getVersion());
        }
        return res;
    }

    @Override
    public int getLocalVersion() {
        return PpsAdsConfig.getLocalVersion();
    }

    @Override
    public boolean isSatisfyVersion(int motivateVersion) {
        // Same rule as PpsAdsConfig.isSatisfyVersion, seen from the other side. Against local 3,
        // an offered version 4 is accepted and 3 is not. With nothing stored, the local version is
        // -1.
        return motivateVersion > getLocalVersion();
    }

    @Override
    public boolean updateResourceFile(String extendedConfigs) {
        if (TextUtils.isEmpty(extendedConfigs)) {
            Logger.warn(TAG, "decision business resource fullFilePath is empty");
            return false;
        }
        return doUpdateResourceFile(extendedConfigs);
    }
}
