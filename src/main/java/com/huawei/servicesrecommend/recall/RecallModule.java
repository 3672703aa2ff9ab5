/*
 * Runs intent recall on a new list on each call and returns whatever that recall added to it.
 */
package com.huawei.servicesrecommend.recall;

import com.huawei.servicesrecommend.common.ServiceRecInfo;
import com.huawei.servicesrecommend.recall.intentrecall.IntentRecall;

import java.util.ArrayList;
import java.util.List;

/**
 * RecallModule
 */
public class RecallModule {
    /**
     * 获取召回结果
     *
     * @return 召回结果
     */
    public static List<ServiceRecInfo> recallServices() {
        IntentRecall baseRecall = new IntentRecall();
        List<ServiceRecInfo> serviceInfoList = new ArrayList<>();
        // recall returns nothing, so its results reach the caller only through this list.
        baseRecall.recall(serviceInfoList);

        return serviceInfoList;
    }
}
