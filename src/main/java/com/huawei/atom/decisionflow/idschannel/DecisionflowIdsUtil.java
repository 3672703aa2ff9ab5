/*
 * Applies IDS-delivered decisionflow resource packages and registers resources with IDS. An update
 * parses the config file and checks that the resource targets the current device product. It then
 * hands the package directory to DecisionflowPackageParser and, if the resource refreshes,
 * distributes an ids-resource-refreshed event. Registration walks the stored ResourceInfo entries
 * marked for cloud update and saves each one's current IDS version with IntelligenceDataService.
 */
package com.huawei.atom.decisionflow.idschannel;

import android.text.TextUtils;

import com.huawei.assemble.product.Product;
import com.huawei.assemble.product.ProductComponentDiscriminator;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataService;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataServiceUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Optional;

/**
 * DecisionflowIdsUtil Ids util
 */
@DecisionflowImportable
public class DecisionflowIdsUtil extends ComponentAware {
    private static final String TAG = "DecisionflowIdsUtil";

    /**
     * 更新资源文件入口
     *
     * @param resourceInfo   资源信息类
     * @param newConfigFilePath 资源配置文件路径
     * @return true 更新成功; false 更新失败
     */
    public static boolean doUpdateDecisionflowResource(ResourceInfo resourceInfo, String newConfigFilePath) {
        if (TextUtils.isEmpty(newConfigFilePath)) {
            Logger.warn(TAG, "config path is invalid.");
            return false;
        }
        // 获取资源文件的父路径的父路径
        String configFilePathLocal = FileUtil.getParentPath(FileUtil.getParentPath(newConfigFilePath));
        if (TextUtils.isEmpty(configFilePathLocal)) {
            Logger.warn(TAG, "parse resource path failed.");
            return false;
        }
        // The Optional is built from the file's full text; content the config parser rejects
        // leaves it empty, and the update ends with false.
        Optional decisionflowConfigOptional =
                DecisionflowResourceConfig.getDecisionflowConfigFromContent(CommonUtil.getFileContentByPath(
                        newConfigFilePath));
        if (!decisionflowConfigOptional.isPresent()) {
            Logger.warn(TAG, "parse decisionflow config file failed.");
            return false;
        }
        DecisionflowResourceConfig resourceConfigInfo = (DecisionflowResourceConfig) decisionflowConfigOptional.get();
        Product currentProduct = ProductRatGenerator.getProductRat();
        // A resource whose product list excludes the current device is refused before any package
        // parser is created.
        if (!ProductComponentDiscriminator.isInProducts(resourceConfigInfo.getProducts(), currentProduct)) {
            Logger.warn(TAG, "resource %s is not support by device %s, region %s.", resourceInfo.getResourceId(),
                    currentProduct.getDevice(), currentProduct.getRegion());
            return false;
        }

        Logger.debug(TAG, "resource %s update from ids.", resourceInfo.getResourceId());
        DecisionflowPackageParser packageParser = new DecisionflowPackageParser(resourceInfo, resourceConfigInfo,
                configFilePathLocal);
        // refreshResource's result is both the return value and the gate for the event. False
        // means nothing was refreshed and no event goes out.
        boolean isRefresh = packageParser.refreshResource();
        if (isRefresh) {
            Logger.info(TAG, "ids Resource %s refreshed.", resourceInfo.getResourceId());
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.idsResourceRefreshedEvent(
                    resourceInfo.getResourceId())));
        }
        // The caller, DecisionflowIdsResource, stores this as the outcome of applyConfigFile.
        return isRefresh;
    }

    /**
     * 注册IdsResourceId， 处理重启场景
     * @param resourceId resourceId
     */
    public static void refreshRegisterInfoForRestart(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId is empty, don't register ids.");
            return;
        }
        // This passes back the version IDS already reports for the id, so save re-establishes the
        // registration without changing its version.
        int version = IntelligenceDataServiceUtil.getResourceVersion(resourceId);
        getComponent(IntelligenceDataService.class).save(resourceId, version);
    }

    /**
     * 为所有需要从云端更新的资源注册IdsResourceId
     */
    @DecisionflowImportable
    public static void registerAllToIds() {
        // Only items whose getShouldUpdateFromCloud is exactly 1 are registered; every other value
        // is skipped.
        ComponentAware.getComponent(ResourceInfoManager.class).queryAllResourceInfo().values().forEach(item -> {
            if (item.getShouldUpdateFromCloud() == 1) {
                refreshRegisterInfoForRestart(item.getResourceId());
            }
        });
    }
}
