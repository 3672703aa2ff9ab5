/*
 * Binds one decisionflow resource id to the IDS resource channel. Its state is the version IDS
 * records for the id, and an update is wanted only for a strictly higher version. Applying a
 * downloaded config runs under ResourceInfoManager's lock for the id. Under that lock it refreshes
 * the resource from the file, registers the resulting version with IntelligenceDataService, and
 * clears the demand leader.
 */
package com.huawei.atom.decisionflow.idschannel;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataService;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataServiceUtil;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.polymeric.idschannel.resource.BaseResource;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DecisionflowIdsResource ids资源管理器
 */
public class DecisionflowIdsResource extends BaseResource {
    private static final String TAG = "DecisionflowIdsResource";
    private String resourceId; // 资源ID

    DecisionflowIdsResource(String resourceId, int decisionflowProductId) {
        super(resourceId, decisionflowProductId);
        this.resourceId = resourceId;
    }

    /**
     * 获取订阅的资源版本号
     * @return 订阅的资源版本号
     */
    @Override
    public int getState() {
        return IntelligenceDataServiceUtil.getResourceVersion(resourceId);
    }

    /**
     * 判断是否需要更新
     * @param newVersion 新版本号
     * @return true 需要更新；false 不需要更新
     */
    @Override
    public boolean isUpdateNeeded(int newVersion) {
        // For example, with state 3, version 4 triggers an update, while 3 or lower does not.
        return newVersion > getState();
    }

    /**
     * 更新资源文件入口
     * @param configFilePath 替换的配置文件路径
     * @return true 更新成功; false 更新失败
     */
    @Override
    public boolean applyConfigFile(String configFilePath) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "decisionflow resourceId is invalid.");
            return false;
        }
        // The lambda's outcome is passed out through this holder, which is read once
        // runWithLockingOf returns; it stays false if the callback never sets it.
        AtomicBoolean flag = new AtomicBoolean(false);
        Container.getInstance().getComponentByClass(ResourceInfoManager.class).runWithLockingOf(resourceId, info ->
                refreshResource(flag, configFilePath, info));
        return flag.get();
    }

    private void refreshResource(AtomicBoolean flag, String configFilePath, Optional info) { // NOSONAR
        // A resource with no stored info starts from a new ResourceInfo for this id.
        ResourceInfo resourceInfo = (ResourceInfo) info.orElse(new ResourceInfo(resourceId));
        flag.set(DecisionflowIdsUtil.doUpdateDecisionflowResource(resourceInfo, configFilePath));
        // Only a version other than -1 is registered with IDS. This step and the demand-leader
        // clearing below run whether the update succeeded or not.
        if (resourceInfo.getVersion() != -1) {
            Container.getInstance().getComponentByClass(IntelligenceDataService.class)
                    .tryAcquire(resourceId, resourceInfo.getVersion());
        }
        DecisionflowPackageParser.clearDemandLeaderAndSave(resourceId);
    }
}
