/*
 * Reports the version of a resource as recorded by the ResourceInfoManager component. It returns
 * INVALID_VALUE when no record exists, and one less than the stored version when the record's A/B
 * test group holder is requesting the leader.
 */
package com.huawei.intelligence.hibrain.decisionflow.idschannel;

import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;

import lombok.NonNull;

public class IntelligenceDataServiceUtil extends ComponentAware {
    private static final String LOG_TAG = "IntelligenceDataServiceUtil";

    private static ResourceInfoManager getResourceInfoManager() {
        return getComponent(ResourceInfoManager.class);
    }


    /**
     * 获取资源在该试验桶中版本，当实验桶为leader时，获取请求版本减1
     *
     * @param resourceId 资源id
     * @return resourceVersion
     */
    public static int getResourceVersion(@NonNull String resourceId) {
        Optional<ResourceInfo> info = getResourceInfoManager().findResourceInfoByResourceId(resourceId);
        if (!info.isPresent()) {
            Logger.debug(LOG_TAG, "resource info should not be null.");
            return IntelligenceDataService.INVALID_VALUE;
        }
        ResourceInfo resourceInfo = info.get();
        // Example: a stored version of 5 gives 4 while requesting the leader, otherwise 5.
        if (resourceInfo.getAbTestGroupInfoHolder().isRequestingLeader()) {
            return resourceInfo.getVersion() - 1;
        } else {
            return resourceInfo.getVersion();
        }
    }
}
