/*
 * Thin wrapper that, on init, registers recall resources only in the main process, and on each
 * request delegates to RecallModule.recallServices and logs the count.
 */
package com.huawei.servicesrecommend;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.servicesrecommend.common.ServiceRecInfo;
import com.huawei.servicesrecommend.config.IdsRefreshIntentRecallResHelper;
import com.huawei.servicesrecommend.recall.RecallModule;

import java.util.List;

public class RecommendServicesModule {

    private static final String TAG = "RecommendServicesModule";

    public void init() {
        Logger.debug(TAG, "init");

        // Registers resources related to the module to IDS.
        if (HwRecSysApp.getInstance().isMainProcess()) {
            IdsRefreshIntentRecallResHelper.registerResourceToIds();
        }
    }

    public List<ServiceRecInfo> loadRecommendServices() {
        List<ServiceRecInfo> recServices = RecallModule.recallServices();
        // The recalled list is used directly, so recallServices must return a non-null list or
        // size() throws.
        Logger.info(TAG, "recommend services size: %d", recServices.size());
        return recServices;
    }
}
